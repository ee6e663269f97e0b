/*
 * A string callback that does nothing, used as the subscription error handler.
 */
package app.callforwarding

object SubscriptionErrorHandler : (String) -> Unit {
    override fun invoke(it: String) {}
}
