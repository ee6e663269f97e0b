/*
 * Closes the coupon dialog, first hiding the host activity's progress bar while the dialog is
 * still attached.
 */
package app.callforwarding

import android.view.View
import com.lannotix.callforwarding.MainActivity

class CouponCloseListener(private val fragment: CouponCodeDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.activity?.let {
            (it as MainActivity).hideProgressBar()
        }
        fragment.dismiss()


    }
}
