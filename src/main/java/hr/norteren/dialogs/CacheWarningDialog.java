package hr.norteren.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import hr.norteren.ThemeUtils;

import java.util.HashMap;

public final class CacheWarningDialog extends DialogFragment {
    private HashMap viewCache;

    public final void checkCacheLimits(AppCompatActivity activity) {
        (new Thread((Runnable)(new CacheCheckTask(this, activity)))).start();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        String title = bundle != null ? bundle.getString("title") : null;
        bundle = this.getArguments();
        String msg = bundle != null ? bundle.getString("msg") : null;
        AlertDialog.Builder builder = ThemeUtils.createDialogBuilder((Context)this.getActivity());
        builder.setTitle((CharSequence)title).setMessage((CharSequence)msg).setPositiveButton((CharSequence)"View Settings", (DialogInterface.OnClickListener)(new SettingsOpenListener(this))).setNegativeButton((CharSequence)"Reminder me later", (DialogInterface.OnClickListener)null);
        AlertDialog dialog = builder.create();
        return (Dialog)dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }
}
