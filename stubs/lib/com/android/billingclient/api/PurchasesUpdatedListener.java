// Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), which no registry here
// serves: the purchase-flow callback of the BillingClient stand-in.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
