// Stand-in for Google Play Billing's Purchase: wraps the purchase's original JSON text.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class Purchase {
    /** The parsed purchase JSON (e.g. "productId", "autoRenewing"). */
    public final JSONObject c;

    public Purchase(String originalJson) throws JSONException {
        this.c = new JSONObject(originalJson);
    }

    /** Whether the purchase renews automatically: the JSON's "autoRenewing". */
    public boolean a() {
        return c.optBoolean("autoRenewing");
    }

    /** The answer of BillingClient.queryPurchases. */
    public static final class PurchasesResult {
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            // The BillingResult is dropped here, so there is no response code to read, unlike the
            // library's PurchasesResult.
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
