/*
 * Positive-button handler for CacheWarningDialog that opens SettingsActivity from the dialog
 * fragment. Because the fragment starts it, any result comes back to the fragment with request
 * code 10003.
 */
package hr.norteren.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import hr.norteren.SettingsActivity;

final class SettingsOpenListener implements DialogInterface.OnClickListener {
    final CacheWarningDialog dialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent((Context)this.dialog.getActivity(), SettingsActivity.class);
        this.dialog.startActivityForResult(intent, 10003);
    }

    SettingsOpenListener(CacheWarningDialog dialog) {
        this.dialog = dialog;
    }
}
