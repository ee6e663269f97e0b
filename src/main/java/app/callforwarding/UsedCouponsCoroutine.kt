/*
 * Loads the stored used coupons on the IO dispatcher and appends them to the dialog's coupons
 * list.
 */
package app.callforwarding

import android.content.Context
import android.view.LayoutInflater

import com.lannotix.callforwarding.saveusedcoupon.model.Coupon

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CouponCodeDialog.loadUsedCoupons() {

    val couponsFromDB = withContext(Dispatchers.IO) {AllUsedCouponsCoroutine()()}
    // addAll appends, so a second call adds the same records again unless coupons is cleared
    // first.
    coupons.addAll(couponsFromDB)

    val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    for (coupon in coupons) {
    }

}
