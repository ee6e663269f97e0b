/*
 * A ParseObject callback that ignores its argument, passed as the subscription success handler.
 */
package app.callforwarding

import com.parse.ParseObject

object SubscriptionSuccessHandler : (ParseObject) -> Unit {
    override fun invoke(it: ParseObject) {}
}
