/*
 * Runs on a worker thread started by CacheWarningDialog.checkCacheLimits. It first deletes cached
 * files older than the configured age, then measures free disk space and total cache size. It then
 * puts a title and message chosen from those checks into the shared CacheWarningDialog's arguments
 * and shows it. The over-limit warning takes precedence over the low-disk warning, so at most one
 * dialog appears per run, and a failure to show is logged to Crashlytics rather than thrown.
 */
package hr.norteren.dialogs;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import hr.norteren.AppSettings;
import hr.norteren.CacheFiles;

final class CacheCheckTask implements Runnable {
    final CacheWarningDialog dialog;
    final AppCompatActivity activity;

    @Override
    public final void run() {
        AppSettings values = AppSettings.getInstance(activity);
        // A setting of "0" turns expiry off. Any other value is a day count turned into a maximum
        // age, e.g. "7" gives 7 * 86,400,000 = 604,800,000 ms. Expiry runs before the size checks,
        // so deleted files are no longer counted.
        if(!"0".equals(values.clearOldDays)) {
            CacheFiles.deleteExpiredCache(Long.parseLong(values.clearOldDays) * DateUtils.DAY_IN_MILLIS);
        }

        // less than 100 MB free
        boolean lowOnDisk = CacheFiles.getFreeCacheSpace() < 104857600L;
        boolean overLimit = false;
        // "0" turns the size warning off; any other value is a byte threshold, and the cache must
        // strictly exceed it, so a size equal to the threshold does not warn.
        if(!"0".equals(values.warnSizeBytes)) {
            if(CacheFiles.getCacheSize() > Long.parseLong(values.warnSizeBytes)) {
                overLimit = true;
            }
        }

        // When neither check fires, the dialog is left untouched and nothing is shown.
        try {
            Bundle bundle;
            if(overLimit) {
                bundle = new Bundle();
                bundle.putString("title", "Delete Older Cache");
                bundle.putString("msg", "Cache files are getting large.\n\nYou might want to delete some of the older files, or disable this warning box.");
                dialog.setArguments(bundle);
                dialog.show(activity.getSupportFragmentManager(), "cache_over_limit_dialog");
            } else if(lowOnDisk) {
                bundle = new Bundle();
                bundle.putString("title", "Low On Space");
                bundle.putString("msg", "Downloads cannot be saved because we are running low on space. You can delete older files, or move the cache directory somewhere else.");
                dialog.setArguments(bundle);
                dialog.show(activity.getSupportFragmentManager(), "system_disk_low_dialog");
            }
        } catch (Exception e) {
            // Both flags are logged so a failed show can be tied to the dialog that was attempted.
            Crashlytics.log("Unable to show dialog: overLimit=" + overLimit + ", lowOnDisk=" + lowOnDisk + '.');
            Crashlytics.logException(e);
        }

    }

    CacheCheckTask(CacheWarningDialog dialog, AppCompatActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }
}
