// Stand-in for the Stripe Android SDK's StripeIntent: an intent's client secret and status.
package com.stripe.android.model;

public interface StripeIntent {
    String getClientSecret();

    Status getStatus();

    enum Status {
        RequiresPaymentMethod,
        RequiresConfirmation,
        RequiresAction,
        Processing,
        RequiresCapture,
        Canceled,
        Succeeded
    }
}
