/*
 * Applies a redeemed coupon by reading its duration in days and passing it to
 * DateHelper.queryEndDate, then asks the hosting MainActivity to refresh its days-left display.
 */
package app.callforwarding

import com.lannotix.callforwarding.Applciation
import com.lannotix.callforwarding.MainActivity
import com.parse.ParseObject

suspend fun CouponCodeDialog.delayCoupon(couponRecord: ParseObject) {
    Applciation.initialize()
    val days = couponRecord.get("duration") as Int

    DateHelper.queryEndDate(days)

    activity?.let {
        val mainActivity = it as MainActivity
        mainActivity.refreshSubscriptionDaysLeft()
    }
}
