/*
 * Bottom-sheet dialog where a coupon code is entered. Its done and close buttons get listeners
 * that receive the dialog itself, and the done listener checks entered codes against the coupons
 * list filled here.
 */
package app.callforwarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lannotix.callforwarding.R
import com.lannotix.callforwarding.saveusedcoupon.model.Coupon
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CouponCodeDialog : BottomSheetDialogFragment() {
    val coupons: ArrayList<Coupon> = ArrayList()

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, which is why it is set in onCreate.
        setStyle(STYLE_NO_FRAME, R.style.BottomSheetDialogThemeComponent)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_coupon_code_payment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.done).setOnClickListener(CouponDoneListener(this))
        view.findViewById<ImageView>(R.id.close).setOnClickListener(CouponCloseListener(this))
        // The list is filled asynchronously: the read runs on the IO dispatcher and the rows are
        // appended on the main thread, so it holds only what has arrived when the done listener
        // reads it.
        CoroutineScope(Dispatchers.Main).launch {
            coupons.addAll(withContext(Dispatchers.IO) { AllUsedCouponsCoroutine()() })
        }
    }
}
