/*
 * Applies SecretViewModel states to the checkout fragment. A SecretState stores the payment client
 * secret, and only then attaches the pay button's click handler. An ErrorState shows its message
 * on the host activity when one is attached. Both paths hide the progress indicator, and
 * SecretState reaches the view through requireView, so states must arrive while the fragment's
 * view exists.
 */
package app.callforwarding

import androidx.lifecycle.Observer
import app.secret.viewmodel.state.ErrorState
import app.secret.viewmodel.state.SecretState
import app.secret.viewmodel.state.ViewState
import android.widget.Button
import com.lannotix.callforwarding.R
import app.ui.showMessage

class StateObserver(private val fragment: StripeCheckOutFragment) : Observer<ViewState> {

    override fun onChanged(viewState: ViewState) {
        when (viewState) {

            is SecretState -> {
                val intentSecret = viewState.secret


                with(fragment) {
                    hideProgress()

                    clientSecret = intentSecret

                    val button = requireView().findViewById<Button>(R.id.payButton)
                    // Each new secret installs a fresh listener that replaces the previous one.
                    button.setOnClickListener(PayButtonClickListener(fragment))
                }
            }

            is ErrorState -> {

                val message = viewState.errorMsg

                with(fragment) {
                    fragment.activity?.let { it.showMessage(message) }

                    hideProgress()
                }
            }
        }
    }

}
