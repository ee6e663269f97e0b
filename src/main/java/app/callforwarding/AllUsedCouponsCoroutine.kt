/*
 * Reads every stored used coupon from the coupon table when invoked.
 */
package app.callforwarding

import com.lannotix.callforwarding.Applciation

class AllUsedCouponsCoroutine() {
	suspend operator fun invoke() = Applciation.getDatabase().couponDao().all
}
