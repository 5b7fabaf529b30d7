/*
 * Shows the theme store, applying free themes at once and sending premium ones to in-app billing.
 * Each premium image's visibility marks ownership: visible means not owned. PurchaseListener hides
 * an image once PurchaseManager reports that product bought or already owned. onCreate tags each
 * theme layout with its theme name, and onClickTheme reads the tag to either save the theme or
 * start a purchase using that name as the product id.
 */
package hr.norteren;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import hr.norteren.billing.PurchaseManager;

public class ThemeStoreActivity extends AppCompatActivity {

    PurchaseManager purchaseManager;
    AppSettings appPrefs;

    View xmasImage, coffeeImage, beerImage;

    private class PurchaseListener implements PurchaseManager.BillingManagerListener {
        public void onPurchased(String productId, Purchase purchase) {
            noImage(productId);
        }

        public void onAlreadyPurchased(String sku) {
            noImage(sku);
        }

        public void onError(String errorMessage) {

        }

        /**
         * Matches substrings in order, so an id holding several keywords hides only the first
         * match; other ids change nothing.
         */
        private void noImage(String themeName) {
            if (themeName.contains("xmas")) {
                xmasImage.setVisibility(View.GONE);
            } else if (themeName.contains("coffee")) {
                coffeeImage.setVisibility(View.GONE);
            } else if (themeName.contains("beer")) {
                beerImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is already in effect when the views are
        // built.
        appPrefs = AppSettings.getInstance(this);
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_theme_store);
        AnalyticsLogger.logEvent("theme_store_opened");
        Toolbar myToolbar = findViewById(R.id.theme_store_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        xmasImage = findViewById(R.id.image_premium_xmas);
        findViewById(R.id.theme_layout_xmas).setTag("premium_theme_xmas");
        coffeeImage = findViewById(R.id.image_premium_coffee);
        findViewById(R.id.theme_layout_coffee).setTag("premium_theme_coffee");
        beerImage = findViewById(R.id.image_premium_beer);
        findViewById(R.id.theme_layout_beer).setTag("premium_theme_beer");
        // Created after the image views are found, so callbacks that hide them find the fields
        // set.
        purchaseManager = new PurchaseManager(this, new PurchaseListener());
    }

    public void onClickTheme(View view) {
        // An untagged view throws. Tags other than the three premium ones keep canApply true and
        // are applied at once.
        if(view.getTag() == null) {
            throw new RuntimeException("Theme is not implemented.");
        }
        String theme = String.valueOf(view.getTag());
        AnalyticsLogger.logEvent("theme_store_" + theme);
        boolean canApply = true;
        switch (theme) {
            case "premium_theme_xmas":
                canApply = (xmasImage.getVisibility() != View.VISIBLE);
                break;
            case "premium_theme_coffee":
                canApply = (coffeeImage.getVisibility() != View.VISIBLE);
                break;
            case "premium_theme_beer":
                canApply = (beerImage.getVisibility() != View.VISIBLE);
                break;
        }
        if (canApply) {
            appPrefs.setTheme(theme);
            Log.i("ThemeStoreActivity", "saveTheme: " + theme);
            // recreate rebuilds the activity so that onCreate applies the saved theme.
            recreate();
        } else {
            Log.i("ThemeStoreActivity", "purchaseTheme: " + theme);
            purchaseManager.startPurchase(theme, BillingClient.SkuType.INAPP);
        }
    }
}
