/*
 * Records a used coupon from the current time, the record's duration and provider, and the code
 * typed into the dialog, then saves it on the IO dispatcher.
 */
package app.callforwarding

import android.widget.EditText

import com.lannotix.callforwarding.R
import com.lannotix.callforwarding.saveusedcoupon.model.Coupon
import com.parse.ParseObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.util.Date

suspend fun CouponCodeDialog.saveCoupon(couponRecord: ParseObject) {



    // The dialog's view must still exist here, since view!! throws if it is null.
    val coupon = Coupon(Date().time,couponRecord.get("duration") as Int, couponRecord.get("provider") as String, view!!.findViewById<EditText>(R.id.result_id).text.toString())


    withContext(Dispatchers.IO) {saveUsedCoupon(coupon)}



}
