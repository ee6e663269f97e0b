// Stand-in for the Stripe Android SDK's ConfirmPaymentIntentParams: a payment method plus the
// client secret of the PaymentIntent to confirm.
package com.stripe.android.model;

public final class ConfirmPaymentIntentParams {
    private final PaymentMethodCreateParams paymentMethodCreateParams;
    private final String clientSecret;

    private ConfirmPaymentIntentParams(PaymentMethodCreateParams paymentMethodCreateParams, String clientSecret) {
        this.paymentMethodCreateParams = paymentMethodCreateParams;
        this.clientSecret = clientSecret;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodCreateParams(
            PaymentMethodCreateParams paymentMethodCreateParams, String clientSecret) {
        return new ConfirmPaymentIntentParams(paymentMethodCreateParams, clientSecret);
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
