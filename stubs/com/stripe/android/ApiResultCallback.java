// Stand-in for the Stripe Android SDK's ApiResultCallback: the success or error of a Stripe call.
package com.stripe.android;

public interface ApiResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
