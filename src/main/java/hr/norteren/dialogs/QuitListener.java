/*
 * Negative-button handler that UpdateDialog attaches only in forced-update mode. It finishes the
 * hosting activity, and it throws a NullPointerException if the fragment is no longer attached.
 */
package hr.norteren.dialogs;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

final class QuitListener implements DialogInterface.OnClickListener {
    final UpdateDialog updateDialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        FragmentActivity activity = this.updateDialog.getActivity();
        if(activity == null) {
            throw new NullPointerException();
        }

        activity.finish();
    }

    QuitListener(UpdateDialog updateDialog) {
        this.updateDialog = updateDialog;
    }
}
