// Stand-in for the Stripe Android SDK's Stripe client. Stripe's servers are not here: every
// payment ends unpaid (status RequiresPaymentMethod) unless a test has set testPaymentsSucceed.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

public class Stripe {
    /** The request code confirmPayment's result comes back with. */
    public static final int PAYMENT_REQUEST_CODE = 50000;

    /** The Intent extra that carries the client secret back to onPaymentResult. */
    public static final String EXTRA_CLIENT_SECRET = "client_secret";

    /** Set by a test to make payments succeed; false by default. */
    public static volatile boolean testPaymentsSucceed = false;

    /**
     * The context and key are ignored here; the SDK's constructor rejects a blank publishable key.
     */
    public Stripe(Context context, String publishableKey) {
    }

    /**
     * Posts, on the main looper, fragment.onActivityResult(PAYMENT_REQUEST_CODE, RESULT_OK, an
     * Intent carrying the client secret).
     */
    @SuppressWarnings("deprecation")
    public void confirmPayment(final Fragment fragment, ConfirmPaymentIntentParams params) {
        // No request reaches Stripe here: the result is posted at once with only the client
        // secret, where the SDK first confirms the PaymentIntent through Stripe's API.
        final Intent data = new Intent().putExtra(EXTRA_CLIENT_SECRET, params.getClientSecret());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(PAYMENT_REQUEST_CODE, Activity.RESULT_OK, data);
            }
        });
    }

    /**
     * For PAYMENT_REQUEST_CODE calls callback.onSuccess with a PaymentIntent whose status is
     * RequiresPaymentMethod (Succeeded when testPaymentsSucceed) and returns true; returns false
     * for any other request code.
     */
    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE) {
            return false;
        }
        String clientSecret = data == null ? null : data.getStringExtra(EXTRA_CLIENT_SECRET);
        StripeIntent.Status status = testPaymentsSucceed
                ? StripeIntent.Status.Succeeded
                : StripeIntent.Status.RequiresPaymentMethod;
        callback.onSuccess(new PaymentIntentResult(new PaymentIntent(clientSecret, status)));
        return true;
    }
}
