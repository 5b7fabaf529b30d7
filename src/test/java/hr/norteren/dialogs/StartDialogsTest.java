/*
 * Drives SurferActivity's start-up checks through Robolectric and reads the dialog each one shows.
 * Each test sets apk_version_newest and apk_version_lowest through remote config defaults, starts
 * the activity, and polls for a dialog fragment by its tag. Polling is needed because the checks
 * run on background threads and post their dialogs to the main looper. The defaults are reset
 * after each test so version values don't carry over.
 */
package hr.norteren.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import hr.norteren.AppSettings;
import hr.norteren.AppTestBase;
import hr.norteren.SettingsActivity;
import hr.norteren.surfer.SurferActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Cache housekeeping and the update notice, both run by SurferActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest extends AppTestBase {
    private SurferActivity surfer;

    @After
    public void forgetRemoteConfig() {
        FirebaseRemoteConfig.getInstance().setDefaults(null);
    }

    /**
     * In these tests a newest of 48 produces no notice and 49 offers an update, so the running
     * build acts as version 48. A lowest above 48 makes the update mandatory.
     */
    private void remote(long newest, long lowest) {
        Map<String, Object> values = new HashMap<>();
        values.put("apk_version_newest", newest);
        values.put("apk_version_lowest", lowest);
        FirebaseRemoteConfig.getInstance().setDefaults(values);
    }

    /** Starts the surfer and waits (bounded) for its start-up threads to show the dialog with this tag. */
    private AlertDialog startAndWait(String tag) throws InterruptedException {
        surfer = Robolectric.buildActivity(SurferActivity.class).setup().get();
        DialogFragment shown = null;
        // Polls up to 1000 times at 20 ms, about 20 seconds. Sleeping lets the worker threads
        // advance, and idling runs the work they posted.
        for (int i = 0; i < 1000 && shown == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = (DialogFragment) surfer.getSupportFragmentManager().findFragmentByTag(tag);
        }
        assertNotNull(tag, shown);
        return (AlertDialog) shown.getDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oldFilesGoAndLargeCacheWarns() throws Exception {
        remote(48, 1);
        // The old file is backdated two days and is expected to be removed under pref_clear_old.
        // The big file is new and stays, but its size exceeds pref_warn_size.
        prefs.edit().putString("pref_clear_old", "1").putString("pref_warn_size", "104857600").commit();
        File old = new File(cacheDir, "old");
        assertTrue(old.createNewFile() && old.setLastModified(System.currentTimeMillis() - 2 * 86400000L));
        File big = new File(cacheDir, "big");
        // setLength creates a 104857601-byte file without writing data, one byte more than the
        // pref_warn_size value.
        RandomAccessFile raf = new RandomAccessFile(big, "rw");
        raf.setLength(104857601L);
        raf.close();

        AlertDialog dialog = startAndWait("cache_over_limit_dialog");
        assertFalse(old.exists());
        assertTrue(big.exists());
        assertEquals("Delete Older Cache", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(surfer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lowDiskWarns() throws Exception {
        remote(48, 1);
        // Points the cache at a folder that does not exist, which makes the start-up check show
        // the low-space dialog instead of the size warning.
        AppSettings.getInstance(context).cacheDir = tmp.getRoot() + "/missing/";
        assertEquals("Low On Space", shadowOf(startAndWait("system_disk_low_dialog")).getTitle().toString());
    }

    @Test
    public void newerVersionOffersUpdate() throws Exception {
        remote(49, 1);
        AlertDialog dialog = startAndWait("upgrade_available_dialog");
        assertEquals("Update Available", shadowOf(dialog).getTitle().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(shadowOf(dialog).isCancelable());
    }

    @Test
    public void unsupportedVersionForcesQuit() throws Exception {
        // A lowest of 49 is above the build's 48. The dialog then cannot be cancelled, and its
        // negative button finishes the activity instead of deferring.
        remote(50, 49);
        AlertDialog dialog = startAndWait("upgrade_available_dialog");
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(surfer.isFinishing());
    }

    @Test
    public void currentVersionShowsNothing() {
        remote(48, 1);
        surfer = Robolectric.buildActivity(SurferActivity.class).setup().get();
        // UpdateCheckTask runs synchronously on this thread, so one idle flushes any dialog it
        // would post and no polling is needed.
        new UpdateCheckTask(new UpdateDialog(), surfer).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(surfer.getSupportFragmentManager().findFragmentByTag("upgrade_available_dialog"));
    }
}
