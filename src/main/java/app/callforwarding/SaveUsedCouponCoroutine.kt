/*
 * Inserts a used coupon through the coupon DAO on Dispatchers.IO, so main-thread callers can
 * suspend safely.
 */
package app.callforwarding

import com.lannotix.callforwarding.Applciation
import com.lannotix.callforwarding.saveusedcoupon.model.Coupon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveUsedCoupon(coupon: Coupon) {
   withContext(Dispatchers.IO) {
        val dao = Applciation.getDatabase().couponDao()
        dao.insertAll(coupon)
    }
}
