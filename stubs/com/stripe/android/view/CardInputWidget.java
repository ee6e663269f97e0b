// Stand-in for the Stripe Android SDK's CardInputWidget: a plain, empty view that layouts can
// inflate. Its payment method params are always an empty PaymentMethodCreateParams.
package com.stripe.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.stripe.android.model.PaymentMethodCreateParams;

public class CardInputWidget extends LinearLayout {
    private boolean postalCodeEnabled = true;

    public CardInputWidget(Context context) {
        super(context);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPostalCodeEnabled(boolean enabled) {
        this.postalCodeEnabled = enabled;
    }

    /**
     * Never null in this stub; Stripe's widget returns null when the entered card is invalid.
     */
    public PaymentMethodCreateParams getPaymentMethodCreateParams() {
        return new PaymentMethodCreateParams();
    }
}
