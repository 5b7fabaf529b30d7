/*
 * Deletes each entry listed directly in the configured cache directory and reports any exception
 * to Crashlytics. onDone runs in every case, even when the listing fails.
 */
package hr.norteren;

import java.io.File;

import com.crashlytics.android.Crashlytics;

final class CacheClearTask implements Runnable {

    public final void run() {
        try {
            String path = AppSettings.getInstance().cacheDir;
            File dir = new File(path);
            String files[] = dir.list();
            for (int i = 0; i < files.length; i++) {
                // A non-empty subdirectory stays, because File.delete fails on it.
                new File(path, files[i]).delete();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            onDone.run();
        }
    }

    CacheClearTask(Runnable onDone) {
        super();
        this.onDone = onDone;
    }

    final Runnable onDone;
}
