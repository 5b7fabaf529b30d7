/*
 * Covers the theme store and ThemeUtils. Picking a free theme saves and applies it, premium themes
 * stay locked unless a purchase passes the check, and every theme name maps to its style and
 * dialog accent. Owned purchases are held by BillingClient test hooks, so they are cleared after
 * each test to keep them out of the next one. After a store view is clicked, the main looper is
 * idled so the queued apply and any activity recreation run before the assertions.
 */
package hr.norteren;

import android.os.Looper;
import android.preference.ListPreference;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest extends AppTestBase {

    @After
    public void forgetPurchases() {
        BillingClient.clearOwnedForTest();
    }

    /** A free theme is saved at once, the store comes back in it, and Settings names the same theme. */
    @Test
    public void freeThemeAppliesAndRecreates() {
        ActivityController<ThemeStoreActivity> controller = Robolectric.buildActivity(ThemeStoreActivity.class).setup();
        ThemeStoreActivity store = controller.get();
        // The clicked view carries the tag hd, and that same name is what ends up saved.
        store.getWindow().getDecorView().findViewWithTag("hd").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hd", AppSettings.getInstance().themeName);
        assertEquals("hd", prefs.getString("pref_theme", null));
        // A different instance from the controller shows that the store was recreated, which is
        // how the new theme takes effect on screen.
        assertNotSame(store, controller.get());
        assertEquals(0xFFFF9800, ThemeUtils.accentColor);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Settings shows the entry label for the stored value hd, so the preference and the store
        // agree.
        assertEquals("Material Dark", String.valueOf(((ListPreference) settings.findPreference("pref_theme")).getEntry()));
    }

    /** A premium theme starts a purchase the stand-in leaves unpaid: nothing applied, image stays. */
    @Test
    public void unpaidPremiumThemeIsNotApplied() {
        assertPremiumLocked();
    }

    /** A purchase reported owned whose signature fails the check unlocks nothing. */
    @Test
    public void ownedPurchaseFailingCheckUnlocksNothing() throws Exception {
        // The JSON names the xmas product, so only the signature check stands between this
        // purchase and an unlock.
        BillingClient.markOwnedForTest(new Purchase("{\"productId\":\"premium_theme_xmas\"}", "c2lnbmF0dXJl"));
        assertPremiumLocked();
    }

    /**
     * Shared by both premium tests. The xmas lock image must be visible before and after the
     * click, the theme must stay hl, and the controller must still hold the same store instance,
     * meaning no recreation happened.
     */
    private static void assertPremiumLocked() {
        ActivityController<ThemeStoreActivity> controller = Robolectric.buildActivity(ThemeStoreActivity.class).setup();
        ThemeStoreActivity store = controller.get();
        assertEquals(View.VISIBLE, store.xmasImage.getVisibility());
        store.findViewById(R.id.theme_layout_xmas).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hl", AppSettings.getInstance().themeName);
        assertEquals(View.VISIBLE, store.xmasImage.getVisibility());
        assertSame(store, controller.get());
    }

    /** Each theme name gets its style; dialogs are dark for dark and premium themes, light otherwise. */
    @Test
    public void themeChoiceAndDialogSplit() {
        AppSettings settings = AppSettings.getInstance(context);
        String[] names = {"hl", "ml", "hd", "md", "sl", "sd", "premium_theme_xmas", "premium_theme_coffee",
                "premium_theme_beer"};
        int[] styles = {R.style.ThemeMaterialLight, R.style.ThemeMaterialLight, R.style.ThemeMaterialDark,
                R.style.ThemeMaterialDark, R.style.ThemeSolarizedLight, R.style.ThemeSolarizedDark,
                R.style.ThemeXmas, R.style.ThemeCoffee, R.style.ThemeBeer};
        // All three premium themes count as dark for dialogs, even though each has its own style.
        boolean[] dark = {false, false, true, true, false, true, true, true, true};
        for (int i = 0; i < names.length; i++) {
            settings.themeName = names[i];
            final int[] set = {-1};
            // setTheme is overridden to record the style id that applyTheme passes. The slot
            // starts at -1, so if the call never happens the assertion fails.
            ThemeUtils.applyTheme(new ContextThemeWrapper(context, 0) {
                @Override
                public void setTheme(int resid) {
                    set[0] = resid;
                    super.setTheme(resid);
                }
            });
            assertEquals(names[i], styles[i], set[0]);

            TypedValue accent = new TypedValue();
            // The dialog builder's context is checked by resolving colorAccent. Dark themes give
            // 0xFFFF9800, the same accent the free dark theme set above, and light themes give
            // 0xFF2196F3.
            ThemeUtils.createDialogBuilder(context).getContext().getTheme()
                    .resolveAttribute(R.attr.colorAccent, accent, true);
            assertEquals(names[i], dark[i] ? 0xFFFF9800 : 0xFF2196F3, accent.data);
        }
    }
}
