/*
 * Started on a new thread by UpdateDialog.checkForUpdate; it begins a remote config fetch and
 * registers a RemoteConfigListener for the result. The listener holds this task to reach the
 * dialog and activity. run returns as soon as the fetch starts, and the decision to show the
 * dialog is made only when the fetch completes.
 */
package hr.norteren.dialogs;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

final class UpdateCheckTask implements Runnable {
    final UpdateDialog updateDialog;
    final AppCompatActivity activity;

    @Override
    public final void run() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Task task = remoteConfig.fetch();
        task.addOnCompleteListener((OnCompleteListener)(new RemoteConfigListener(this, remoteConfig)));
    }

    UpdateCheckTask(UpdateDialog updateDialog, AppCompatActivity activity) {
        this.updateDialog = updateDialog;
        this.activity = activity;
    }
}
