package hr.norteren.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import hr.norteren.AppSettings;
import hr.norteren.CacheFiles;

final class CacheCheckTask implements Runnable {
    final CacheWarningDialog dialog;
    final AppCompatActivity activity;

    @Override
    public final void run() {
        Object values = AppSettings.getInstance((Context)activity);
        if(!"0".equals(((AppSettings)values).clearOldDays)) {
            String clearOld = ((AppSettings)values).clearOldDays;
            // days to milliseconds
            CacheFiles.deleteExpiredCache(Long.parseLong(clearOld) * 86400000L);
        }

        // less than 100 MB free
        boolean lowOnDisk = CacheFiles.getFreeCacheSpace() < 104857600L;
        boolean overLimit = false;
        if(!"0".equals(((AppSettings)values).warnSizeBytes)) {
            long cacheSize = CacheFiles.getCacheSize();
            String warnSize = ((AppSettings)values).warnSizeBytes;
            if(cacheSize > (long)Long.parseLong(warnSize)) {
                overLimit = true;
            }
        }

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
            Crashlytics.log("Unable to show dialog: overLimit=" + overLimit + ", lowOnDisk=" + lowOnDisk + '.');
            Crashlytics.logException((Throwable)e);
        }

    }

    CacheCheckTask(CacheWarningDialog dialog, AppCompatActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }
}
