package hr.norteren.surfer;

import android.app.Activity;
import android.content.DialogInterface;

final class PermissionRetryListener implements DialogInterface.OnClickListener {
    final SurferActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Ignores the dialog and the button pressed, and only repeats the storage permission
        // request.
        android.support.v4.app.a_2.a((Activity) this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    PermissionRetryListener(SurferActivity activity) {
        this.activity = activity;
    }
}
