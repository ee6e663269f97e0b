// Stand-in for Google Play Billing's BillingClient. There is no Play Store here: the connection
// always sets up OK, sku details are answered from the request, and every billing flow ends
// unpaid (USER_CANCELED) unless a test has put purchases into testPurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** Response codes of BillingResult. */
    public interface BillingResponseCode {
        /**
         * These are the library's values, but the library also defines ITEM_NOT_OWNED (8) and
         * negative codes such as SERVICE_DISCONNECTED, which nothing here defines or returns.
         */
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    /**
     * Purchases a test has made. Empty by default; when not empty, billing flows end OK with these
     * purchases and queryPurchases returns them. Nothing else ever adds a purchase.
     */
    public static final List<Purchase> testPurchases = Collections.synchronizedList(new ArrayList<Purchase>());

    /** Every BillingFlowParams passed to launchBillingFlow, in order. */
    public static final List<BillingFlowParams> launchedFlows = Collections.synchronizedList(new ArrayList<BillingFlowParams>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
        }

        /**
         * This does nothing, so build never requires it here, unlike the library, whose build
         * throws IllegalArgumentException when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    private static List<Purchase> snapshotOfTestPurchases() {
        synchronized (testPurchases) {
            return new ArrayList<>(testPurchases);
        }
    }

    /** Posts onBillingSetupFinished(OK) on the main looper. */
    public void startConnection(final BillingClientStateListener stateListener) {
        // The setup always succeeds here and the connection is never lost, so
        // onBillingServiceDisconnected is never called, unlike the library, which binds to the
        // Play Store service and can report failure or disconnection.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    /** Posts, on the main looper, one SkuDetails per requested sku with the request's type, and OK. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getSkuType()));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * Records the flow and returns OK. Then posts to the PurchasesUpdatedListener on the main
     * looper: USER_CANCELED with no purchases, or OK with testPurchases when a test has put some.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launchedFlows.add(params);
        final List<Purchase> purchases = snapshotOfTestPurchases();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchases.isEmpty()) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                } else {
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    /** Returns testPurchases (empty by default) with OK. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), snapshotOfTestPurchases());
    }
}
