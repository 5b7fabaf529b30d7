/*
 * Opens a confirmation dialog when the delete-cache preference is clicked. Delete All is wired to
 * DeleteCacheConfirmListener and Cancel to DeleteCacheCancelListener. Both receive this object as
 * owner, and later steps reach activity and preference through it.
 */
package hr.norteren;

import android.app.AlertDialog;
import android.preference.Preference;

final class DeleteCacheClickListener implements Preference.OnPreferenceClickListener {

    public final boolean onPreferenceClick(Preference clicked) {
        AlertDialog.Builder b = ThemeUtils.createDialogBuilder(this.activity);
        b.setTitle("Delete All Cache");
        b.setMessage("You will not be able to use offline mode until you download new contents again.");
        DeleteCacheConfirmListener listener = new DeleteCacheConfirmListener(this);
        b.setPositiveButton("Delete All", listener);
        DeleteCacheCancelListener cancelListener = new DeleteCacheCancelListener(this);
        b.setNegativeButton("Cancel", cancelListener);
        AlertDialog alert = b.create();
        alert.show();
        // Returning true marks the click as handled.
        return true;

    }

    DeleteCacheClickListener(SettingsActivity activity, Preference preference) {
        super();
        this.activity = activity;
        this.preference = preference;
    }

    final SettingsActivity activity;

    final Preference preference;
}
