/*
 * Shows a bottom sheet of payment choices together with the days left on the stored subscription.
 * Each tappable view gets a PaymentOptionClickListener carrying an index and this fragment, so one
 * listener class serves the close icon and every option. Once the view exists, a main-thread
 * coroutine reads the end date from the database and fills in the days-left text.
 */
package app.callforwarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lannotix.callforwarding.Applciation
import com.lannotix.callforwarding.R
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelectPaymentSystemFragment : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run in onCreate, before the dialog is created, for the frameless style and
        // theme to apply.
        setStyle(STYLE_NO_FRAME, R.style.BottomSheetDialogThemeComponent);
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_payment_system, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Index 0 is the close icon, 1 the coupon, 2 the credit card and 3 the in-app option.
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener(PaymentOptionClickListener(0, this))
        requireView().findViewById<TextView>(R.id.coupon).setOnClickListener(PaymentOptionClickListener(1,this))
        requireView().findViewById<TextView>(R.id.credit_card).setOnClickListener(PaymentOptionClickListener(2, this))
        requireView().findViewById<TextView>(R.id.inapp).setOnClickListener(PaymentOptionClickListener(3, this))

        // getEndDate2 switches to IO itself, so the views can be updated directly once it returns.
        CoroutineScope(Dispatchers.Main).launch {
            val context = Applciation.getAppContext()
            val endDate = DateHelper.getEndDate2()
            if (endDate != null) {
                // The fragment's view may already be gone when the query returns
                val end = this@SelectPaymentSystemFragment.view?.findViewById<TextView>(R.id.end_subscription)
                if (end != null) {
                    val endDateMillis = Calendar.getInstance().apply {
                        time = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(endDate)
                    }.timeInMillis

                    val currentTimeMillis = Calendar.getInstance().timeInMillis

                    // Days are truncated and negatives shown as 0: an end 50 hours away reads 2,
                    // one already past reads 0.
                    val differenceDays = (endDateMillis - currentTimeMillis) / (24 * 60 * 60 * 1000)
                    end.text = getString(R.string.days_left, (if (differenceDays < 0L) 0L else differenceDays).toString())

                }
            }
        }

    }
}
