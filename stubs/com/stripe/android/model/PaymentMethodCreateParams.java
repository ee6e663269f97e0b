// Stand-in for the Stripe Android SDK's PaymentMethodCreateParams: the card a payment is made
// with. Holds nothing, as no card data is entered here.
package com.stripe.android.model;

public final class PaymentMethodCreateParams {
    public PaymentMethodCreateParams() {
    }
}
