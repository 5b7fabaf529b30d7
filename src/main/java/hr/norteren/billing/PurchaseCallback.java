/*
 * Callback for the purchase list the store reports, passed as a raw List.
 */
package hr.norteren.billing;

import java.util.List;

/** Told the purchases the store reports (a list of com.android.billingclient.api.Purchase). */
public interface PurchaseCallback {
    void onPurchasesUpdated(List purchases);
}
