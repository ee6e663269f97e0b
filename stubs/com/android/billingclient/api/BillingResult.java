// Stand-in for Google Play Billing's BillingResult: a response code.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode, String debugMessage) {
        // The debugMessage is dropped here; the library keeps it for getDebugMessage.
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
