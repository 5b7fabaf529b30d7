/*
 * Wraps one BillingClient tied to an activity. The constructor connects, and once setup reports OK
 * it queries the in-app products already owned. startPurchase launches the billing flow, and the
 * result comes back through onPurchasesUpdated, because this object is the client's listener.
 * Every purchase, new or owned, must pass isValid before the BillingManagerListener hears of it,
 * and every failure reaches onError as a message.
 */
package hr.norteren.billing;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import hr.norteren.AppUtils;

/**
 * Buys in-app products through the billing client. On connecting it reports the products already
 * owned; a purchase is reported only when its signature checks out against the app's key.
 */
public class PurchaseManager implements PurchasesUpdatedListener {

    /**
     * The callbacks may arrive several times per purchase flow: once per purchase in a list, and
     * once per owned product after a query.
     */
    public interface BillingManagerListener {
        void onPurchased(String productId, Purchase purchase);

        /**
         * Gets only the SKU, not the Purchase, because queryPurchases reports nothing else.
         */
        void onAlreadyPurchased(String sku);

        void onError(String errorMessage);
    }

    private static final String TAG = "PurchaseManager";

    private final Activity activity;
    private final BillingManagerListener listener;
    private final BillingClient billingClient;

    public PurchaseManager(Activity activity, BillingManagerListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Setting this object as the listener routes the results of launchBillingFlow to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // Setup finishes asynchronously, and queryPurchases runs only after an OK result.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK)
                    queryPurchases();
                else
                    PurchaseManager.this.listener.onError("Billing setup failed: " + responseCode);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged here.
                Log.i(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    public void startPurchase(String sku, String type) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(type).build();
        // The launch code is only logged; the purchase result arrives later in onPurchasesUpdated.
        int responseCode = billingClient.launchBillingFlow(activity, params);
        Log.i(TAG, "launchBillingFlow: " + sku + " " + responseCode);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // An OK code with a null list does not match the first branch, so it falls through to the
        // last branch and is reported as a failure with that code.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Each purchase is checked on its own, so one that fails verification does not
                // stop the others from being reported.
                if (isValid(purchase))
                    listener.onPurchased(purchase.getSku(), purchase);
                else
                    listener.onError("Purchase not verified: " + purchase.getSku());
            }
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            // For an item already owned, the owned purchases are queried again, so the listener
            // gets onAlreadyPurchased instead of an error.
            queryPurchases();
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            listener.onError("Purchase canceled.");
        } else {
            listener.onError("Purchase failed: " + responseCode);
        }
    }

    /** Reports each owned purchase that passes the check. */
    private void queryPurchases() {
        // Only the INAPP type is queried.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // A failed or empty query reports nothing, not even onError.
        if (result.getResponseCode() != BillingClient.BillingResponse.OK || result.getPurchasesList() == null)
            return;
        for (Purchase purchase : result.getPurchasesList())
            if (isValid(purchase))
                listener.onAlreadyPurchased(purchase.getSku());
    }

    /** True only when the purchase data is signed (SHA1withRSA) by the key AppUtils.buildKey gives. */
    private static boolean isValid(Purchase purchase) {
        try {
            String data = purchase.getOriginalJson();
            String signature = purchase.getSignature();
            // A purchase with no data or no signature is rejected before any key work is done.
            if (data == null || signature == null)
                return false;
            // The public key is decoded from Base64 and parsed as X.509 on every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(AppUtils.buildKey(), Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature is checked over the exact bytes of the original JSON.
            verifier.update(data.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase check failed", e);
            return false;
        }
    }
}
