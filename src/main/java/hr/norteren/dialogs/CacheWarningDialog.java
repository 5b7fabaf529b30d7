/*
 * Warning dialog about a large cache or low storage whose text comes entirely from its arguments
 * Bundle, which CacheCheckTask fills before showing it. checkCacheLimits starts that task on a new
 * thread and passes this instance as the dialog to show. The positive button opens settings
 * through SettingsOpenListener; the negative button only dismisses.
 */
package hr.norteren.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import hr.norteren.ThemeUtils;

import java.util.HashMap;

public final class CacheWarningDialog extends DialogFragment {
    private HashMap viewCache;

    /**
     * Returns at once; the checks, and any call to show this same instance, happen later on the
     * new thread.
     */
    public final void checkCacheLimits(AppCompatActivity activity) {
        (new Thread(new CacheCheckTask(this, activity))).start();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        // Missing arguments give a null title and message instead of an exception.
        String title = bundle != null ? bundle.getString("title") : null;
        bundle = this.getArguments();
        String msg = bundle != null ? bundle.getString("msg") : null;
        AlertDialog.Builder builder = ThemeUtils.createDialogBuilder(this.getActivity());
        builder.setTitle(title).setMessage(msg).setPositiveButton("View Settings", new SettingsOpenListener(this)).setNegativeButton("Reminder me later", null);
        AlertDialog dialog = builder.create();
        return (Dialog)dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // viewCache is only ever cleared here, so the null check covers the case where nothing
        // allocated it.
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }
}
