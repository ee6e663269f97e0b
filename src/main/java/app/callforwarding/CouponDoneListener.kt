/*
 * Handles a tap on the coupon dialog's done button. A non-empty code is sent to a cloud function,
 * along with a stored user preference, while the progress bar shows. The callback rejects codes
 * found in the dialog's used-coupon list; otherwise it starts the two coupon coroutines and
 * reports the added months. Finally it hides the keyboard and closes the dialog.
 */
package app.callforwarding

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import com.lannotix.callforwarding.MainActivity
import com.lannotix.callforwarding.R
import com.parse.ParseCloud
import com.parse.ParseObject
import app.ui.showMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.HashMap

/**
 * Listener for the done button on the enter coupon code dialog.
 *
 * The entered code is checked with the "GetCoupon" cloud function. A coupon that is already in the list of used
 * coupons is rejected with a message; otherwise it is applied and the added months are shown.
 */
class CouponDoneListener(private val fragment: CouponCodeDialog) : View.OnClickListener {

	override fun onClick(v: View?) {
		val booom = fragment.requireView().findViewById<EditText>(R.id.result_id).text.toString()

		// An empty field sends nothing and only shows the description message.
		if (booom.isNotEmpty()) {

			val activity1 = fragment.activity as MainActivity
			val pdee = activity1.findViewById<View>(R.id.progress) as ProgressBar
			pdee.visibility = View.VISIBLE

			// A null result and a failed call both end in the not-valid message with the progress
			// bar hidden.
			val callBack1 = ResultFunctionCallback<ParseObject>({ parseObject: ParseObject? ->
				if (parseObject != null) {
					var isUsed = false
					if (fragment.requireView().findViewById<EditText>(R.id.result_id).text.toString().isNotEmpty()) {
						// Matching is exact and case-sensitive against the field's current text,
						// which is read again here rather than taken from the value that was sent.
						for (coupon in fragment.coupons) {

							if (coupon.name.equals(
									fragment.requireView().findViewById<EditText>(R.id.result_id).text.toString(),
									ignoreCase = false
								)
							) {
								isUsed = true
							}

						}
					}
					if (isUsed) {
						fragment.activity?.let {
							it.showMessage(fragment.getString(R.string.coupon_ticket_used), false)
						}
					} else {
						// The two coroutines run in separate scopes, so neither waits for the
						// other, and the confirmation below is shown before either finishes.
						CoroutineScope(Dispatchers.Main).launch {
							fragment.saveCoupon(parseObject)
						}
						CoroutineScope(Dispatchers.IO).launch {
							fragment.delayCoupon(parseObject)
						}
						fragment.activity?.let {
							// The message is built from the result's duration and provider fields.
							it.showMessage(
								fragment.getString(
									R.string.months_added,
									(parseObject.get("duration") as Int).toString(),
									parseObject.get("provider") as String
								), false
							)
						}
					}

					fragment.activity?.let {
						val resultView = fragment.requireView().findViewById<EditText>(R.id.result_id)
						val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
						imm.hideSoftInputFromWindow(resultView.windowToken, 0)
					}
					fragment.dismiss()
					(fragment.activity as MainActivity).hideProgressBar()
					if (fragment.activity != null) {
						(fragment.activity as MainActivity).hideProgressBar()

					}
				} else {
					fragment.activity?.let {
						it.showMessage(fragment.getString(R.string.coupon_ticket_not_valide), false)
						(it as MainActivity).hideProgressBar()
					}
				}
			},


					{
						fragment.activity?.let {
							it.showMessage(fragment.getString(R.string.coupon_ticket_not_valide), false)
							(it as MainActivity).hideProgressBar()
						}
					})

			val params = HashMap<String, Any?>()
			params["name"] = booom

			val token = AppPreferences.sharedPreferences.getString(
				"USER_MAIL", null
			)
			// The preference is added under phoneNumber only when it exists, so the call can go
			// out with just the name.
			if (token != null) {
				params["phoneNumber"] = token
			}

			ParseCloud.callFunctionInBackground(
				"GetCoupon",
				params,
				callBack1
			)


		} else {
			fragment.activity?.let {
				it.showMessage(fragment.getString(R.string.coupon_ticket_desc), false)
				(it as MainActivity).hideProgressBar()
			}
		}


	}

}
