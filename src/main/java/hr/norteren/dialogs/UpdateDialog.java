/*
 * Update prompt whose behaviour depends on a force_quit flag that RemoteConfigListener places in
 * its arguments before showing it. checkForUpdate runs UpdateCheckTask on a new thread, which
 * leads to that listener. In optional mode the dialog can be cancelled and offers Later. In forced
 * mode it cannot be cancelled, says the app no longer works, and both buttons end by finishing the
 * activity.
 */
package hr.norteren.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import hr.norteren.ThemeUtils;

import java.util.HashMap;

public final class UpdateDialog extends DialogFragment {
    private HashMap viewCache;

    public final void checkForUpdate(AppCompatActivity activity) {
        (new Thread(new UpdateCheckTask(this, activity))).start();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        // Missing arguments are treated as the optional case.
        boolean forceQuit = bundle != null && bundle.getBoolean("force_quit");
        AlertDialog.Builder builder = ThemeUtils.createDialogBuilder(this.getActivity());
        // forceQuit is passed to PlayStoreListener so that, in forced mode, opening the store also
        // closes the activity.
        builder.setTitle("Update Available").setCancelable(!forceQuit).setMessage(forceQuit?"The app no longer works with recent changes on reddit.com. Please update.":"A new version of reddit offline is available in the Play Store.").setPositiveButton("Open Play Store", new PlayStoreListener(this, forceQuit));
        if(forceQuit) {
            builder.setNegativeButton("Quit", new QuitListener(this));
        } else {
            builder.setNegativeButton("Later", null);
        }

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }
}
