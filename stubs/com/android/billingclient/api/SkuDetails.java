// Stand-in for Google Play Billing's SkuDetails: a product id and type, kept as a small JSON text.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final String sku;
    private final String json;

    /**
     * The library's constructor parses JSON text it is given; this one builds the JSON from sku
     * and type.
     */
    public SkuDetails(String sku, String type) {
        this.sku = sku;
        String text;
        try {
            text = new JSONObject().put("productId", sku).put("type", type).toString();
        } catch (JSONException e) {
            text = "{}";
        }
        this.json = text;
    }

    public String getSku() {
        return sku;
    }

    /** The original JSON text (the name the e.b.a.a callers use). */
    public String a() {
        return json;
    }
}
