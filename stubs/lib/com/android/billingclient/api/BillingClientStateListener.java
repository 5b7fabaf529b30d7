// Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), which no registry here
// serves: the connection callback of the BillingClient stand-in.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
