// Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api.BillingClient), which no
// registry here serves. There is no store: it answers unpaid. queryPurchases finds nothing and every
// purchase flow fails (ITEM_UNAVAILABLE), unless a test itself called markOwnedForTest.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
    }

    /** Purchases only a test's own call put here; nothing else ever adds one. */
    private static final List<Purchase> ownedForTest = new ArrayList<>();

    /** Test hook: the store reports this purchase as owned (its signature is still checked by the app). */
    public static synchronized void markOwnedForTest(Purchase purchase) {
        ownedForTest.add(purchase);
    }

    /** Test hook: forget every purchase marked owned. */
    public static synchronized void clearOwnedForTest() {
        ownedForTest.clear();
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored; the client binds to no service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null)
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    /** Connects at once. */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    /** Fails: the item is already owned (marked by a test) or else unavailable; the listener hears the same code. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int responseCode = BillingResponse.ITEM_UNAVAILABLE;
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedForTest)
                if (purchase.getSku().equals(params.getSku()))
                    responseCode = BillingResponse.ITEM_ALREADY_OWNED;
        }
        // The listener runs before launchBillingFlow returns, and its purchase list is always
        // null.
        listener.onPurchasesUpdated(responseCode, null);
        return responseCode;
    }

    /** The purchases a test marked owned; none otherwise. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(ownedForTest));
        }
    }
}
