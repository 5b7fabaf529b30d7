/*
 * Purchase callback for ThemeStoreActivity. For each purchased theme SKU, it hides that theme's
 * image on the store screen. SKUs other than the three theme names are ignored.
 */
package hr.norteren;

import android.util.Log;
import android.view.View;

import com.android.billingclient.api.Purchase;

import hr.norteren.billing.PurchaseCallback;

import java.util.List;

final class PurchaseListener implements PurchaseCallback
{
    final ThemeStoreActivity activity;

    PurchaseListener(ThemeStoreActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPurchasesUpdated(List purchases)
    {
        Log.i("ThemeStoreActivity", "onPurchasesUpdated:");
        // The raw list is cast to Purchase elements; any other element type fails with
        // ClassCastException here.
        for (Purchase purchase : (List<Purchase>) purchases)
        {
            switch (purchase.getSku())
            {
                case "premium_theme_coffee":
                    Log.i("ThemeStoreActivity", "premium_theme_coffee");
                    activity.coffeeImage.setVisibility(View.INVISIBLE);
                    break;

                case "premium_theme_xmas":
                    Log.i("ThemeStoreActivity", "premium_theme_xmas");
                    activity.xmasImage.setVisibility(View.INVISIBLE);
                    break;

                case "premium_theme_beer":
                    Log.i("ThemeStoreActivity", "premium_theme_beer");
                    activity.beerImage.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }
}
