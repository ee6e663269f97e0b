/*
 * Sends each tap on the payment-method sheet to a follow-up step, chosen by the code fixed when
 * the listener is built, and shows the resulting dialogs on the hosting MainActivity's fragment
 * manager.
 */
package app.callforwarding

import android.view.View
import com.lannotix.callforwarding.MainActivity

/**
 * Payment sheet options: 0 closes it, 1 opens the coupon sheet, 2 the card sheet, 3 connects to
 * Google Play billing, which then asks for the subscription and opens its purchase flow.
 */
class PaymentOptionClickListener(
    private val code: Int,
    private val fragment: SelectPaymentSystemFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val activity = fragment.requireActivity() as MainActivity
        // Codes outside 0 to 3 are ignored. Option 3 also does nothing when the activity has no
        // billing client.
        when (code) {
            0 -> fragment.dismiss()
            1 -> CouponCodeDialog().show(activity.supportFragmentManager, CouponCodeDialog::class.java.simpleName)
            2 -> StripeCheckOutFragment().show(activity.supportFragmentManager, StripeCheckOutFragment::class.java.simpleName)
            3 -> activity.billingClient?.startConnection(BillingPurchaseListener(activity))
        }
    }
}
