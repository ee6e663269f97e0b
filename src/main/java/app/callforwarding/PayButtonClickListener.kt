/*
 * Turns a pay-button click into a Stripe confirmation. It reads the client secret and the card
 * widget from the owning StripeCheckOutFragment and stores the new Stripe client back on that
 * fragment.
 */
package app.callforwarding

import android.view.View
import com.lannotix.callforwarding.R
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.view.CardInputWidget

/**
 * Confirms the card payment with the card widget's details and the fetched client secret; the
 * result reaches the fragment's onActivityResult.
 */
class PayButtonClickListener(private val fragment: StripeCheckOutFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // A click before the client secret has arrived does nothing, and so does one where the
        // widget yields no card params.
        val clientSecret = fragment.clientSecret ?: return
        val cardParams = fragment.requireView().findViewById<CardInputWidget>(R.id.cardInputWidget)!!
            .paymentMethodCreateParams ?: return
        fragment.stripe = Stripe(fragment.requireContext(), fragment.getString(R.string.stripe_publishable_key))
        fragment.stripe.confirmPayment(
            fragment,
            ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(cardParams, clientSecret)
        )
    }
}
