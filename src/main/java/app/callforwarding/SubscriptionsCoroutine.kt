/*
 * Reads all stored subscription rows from the subscription table when invoked.
 */
package app.callforwarding

import com.lannotix.callforwarding.Applciation

class SubscriptionsCoroutine() {
	suspend operator fun invoke() = Applciation.getDatabase().subscriptionDao().all
}
