/*
 * Robolectric tests of SettingsActivity. They check that it opens from SurferActivity's drawer,
 * that its keys match those AppSettings reads, and that its actions behave: deleting the cache,
 * changing the cache folder, and opening the theme store or the store page. Preference clicks and
 * changes call the listeners directly. Background work is awaited by running the main looper one
 * task at a time or by idling it inside a sleep loop.
 */
package hr.norteren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.design.widget.NavigationView;

import hr.norteren.surfer.SurferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * Calls the preference's click listener directly instead of going through the list; a missing
     * key or listener throws NullPointerException.
     */
    private static void click(SettingsActivity activity, String key) {
        Preference p = activity.findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    /** The drawer opens the screen; every key AppSettings reads is there; changes load when it closes. */
    @Test
    public void drawerSettingsChangesTakeEffectOnClose() {
        SurferActivity surfer = Robolectric.buildActivity(SurferActivity.class).setup().get();
        ((NavigationView) surfer.findViewById(ViewIds.navigationViewId)).getMenu().performIdentifierAction(R.id.nav_preference, 0);
        ShadowActivity.IntentForResult started = shadowOf(surfer).getNextStartedActivityForResult();
        // The request code is checked so the screen's result is matched to this launch.
        assertEquals(10003, started.requestCode);
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, started.intent).setup();
        SettingsActivity activity = controller.get();
        for (String key : new String[]{"pref_theme", "pref_short_tap", "pref_collapse_animation", "pref_get_pics",
                "pref_get_albums", "pref_gif_compat", "pref_cache_dir", "pref_video_mute", "pref_sortby_top",
                "pref_hide_NSFW", "pref_data_guard", "pref_dl_include_all"})
            assertNotNull(key, activity.findPreference(key));
        // These lists store numbers as strings; parseLong throws on any entry that is not a whole
        // number, failing the test.
        for (String key : new String[]{"pref_text_size_offset", "pref_dl_confirmation", "pref_dl_notification",
                "pref_clear_old", "pref_warn_size"})
            for (CharSequence value : ((ListPreference) activity.findPreference(key)).getEntryValues())
                Long.parseLong(value.toString());

        ((ListPreference) activity.findPreference("pref_text_size_offset")).setValue("4");
        ((ListPreference) activity.findPreference("pref_dl_confirmation")).setValue("0");
        ((ListPreference) activity.findPreference("pref_theme")).setValue("sd");
        // While the screen is open the singleton still holds the old offset, 0.
        AppSettings settings = AppSettings.getInstance();
        assertEquals(0, settings.textSizeOffset);
        activity.finish();
        // Finishing and tearing down the activity is what loads the new values into AppSettings.
        controller.pause().stop().destroy();
        // The offset is not read back directly; its effect is, as a title size of 18.
        assertEquals(18f, settings.titleTextSize, 0f);
        assertEquals(0, settings.dlConfirmation);
        assertEquals("sd", settings.themeName);
    }

    /** "Delete All" after the confirmation empties the cache folder: "Deleting..." then "Gone!". */
    @Test
    public void deleteAllCacheAfterConfirmation() throws Exception {
        assertTrue(new File(cacheDir, "a").createNewFile());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(activity, "delete_cache");
        // The click only shows the confirmation; the file is still there.
        assertEquals(1, new File(cacheDir).list().length);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Preference pref = activity.findPreference("delete_cache");
        CharSequence before = pref.getSummary();
        // Runs main-looper tasks one at a time, at most 10, until the summary changes, so
        // "Deleting..." is seen before the deletion finishes.
        for (int i = 0; i < 10 && pref.getSummary() == before; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("Deleting...", pref.getSummary().toString());
        // Then polls up to 1000 × 20 ms = 20 s for the background delete to report "Gone!";
        // String.valueOf covers a null summary.
        for (int i = 0; i < 1000 && !"Gone!".equals(String.valueOf(pref.getSummary())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Gone!", pref.getSummary().toString());
        // The files are gone but the folder itself remains.
        assertEquals(0, new File(cacheDir).list().length);
    }

    /** A new cache folder is made and reported; cleared with no external storage, it goes in the app's files. */
    @Test
    public void changeCacheFolder() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference pref = activity.findPreference("pref_cache_dir");
        assertEquals(cacheDir, pref.getSummary().toString());
        String dir = tmp.getRoot() + "/other";
        // The change listener is called directly and must return true to accept the value.
        assertTrue(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, dir));
        // The new path gains a trailing slash, in both the summary and AppSettings.
        assertEquals("Directory changed to: " + dir + "/\nPlease restart the app.", pref.getSummary().toString());
        assertEquals(dir + "/", AppSettings.getInstance().cacheDir);
        assertTrue(new File(dir).isDirectory());

        // With external storage unmounted, an empty value must fall back to a folder inside the
        // app's own files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertTrue(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, ""));
        assertTrue(AppSettings.getInstance().cacheDir.startsWith(context.getFilesDir().getPath() + "/"));
        assertTrue(new File(AppSettings.getInstance().cacheDir).isDirectory());
    }

    /** The theme store opens, the screen recreates on its return; the store page without a store app errs. */
    @Test
    public void themeStoreAndStorePageEntries() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        click(activity, "open_theme_store");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ThemeStoreActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10004, started.requestCode);
        // Any result, even a cancel, makes the screen recreate itself.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(activity, controller.get());

        // checkActivities(true) makes starting an activity that no app handles throw, as on a
        // device without the store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(controller.get(), "open_play_store");
        assertEquals("An error occurred. Maybe you don't have Play Store installed?",
                controller.get().findPreference("open_play_store").getSummary().toString());
    }
}
