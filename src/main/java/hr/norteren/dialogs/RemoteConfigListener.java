/*
 * Receives the result of the remote config fetch started by UpdateCheckTask; a failed fetch does
 * nothing. On success it activates the fetched values and compares this build against the newest
 * and lowest published versions. It then sets the arguments and cancelability of the task's
 * UpdateDialog and shows it through the task's activity.
 */
package hr.norteren.dialogs;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

final class RemoteConfigListener implements OnCompleteListener {
    final UpdateCheckTask updateTask;
    final FirebaseRemoteConfig remoteConfig;

    // 48 is the version code of this build
    @Override
    public final void onComplete(Task task) {
        if(task.isSuccessful()) {
            // Activation must come before the getLong calls so they read the newly fetched values
            // rather than the previously active ones.
            this.remoteConfig.activateFetched();
            long newestVersion = this.remoteConfig.getLong("apk_version_newest");
            // No dialog appears when this build is at or above the newest version: newest 48 stops
            // here, newest 49 continues.
            if(48L >= newestVersion) {
                return;
            }

            try {
                UpdateDialog updateDialog = this.updateTask.updateDialog;
                Bundle bundle = new Bundle();
                long lowestVersion = this.remoteConfig.getLong("apk_version_lowest");
                // Forced mode applies when this build is below the minimum: lowest 50 forces a
                // quit, lowest 48 or less leaves the update optional. Forced mode also makes the
                // fragment non-cancelable, so back cannot dismiss it.
                boolean forceQuit = 48L < lowestVersion;
                bundle.putBoolean("force_quit", forceQuit);
                updateDialog.setCancelable(!forceQuit);
                updateDialog.setArguments(bundle);
                this.updateTask.updateDialog.show(this.updateTask.activity.getSupportFragmentManager(), "upgrade_available_dialog");
            } catch (Exception e) {
                Crashlytics.log("Unable to show upgrade dialog: currentVersion=" + 48);
                Crashlytics.logException(e);
            }
        }

    }

    RemoteConfigListener(UpdateCheckTask updateTask, FirebaseRemoteConfig remoteConfig) {
        this.updateTask = updateTask;
        this.remoteConfig = remoteConfig;
    }
}
