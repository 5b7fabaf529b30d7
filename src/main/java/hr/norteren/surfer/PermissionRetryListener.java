/*
 * Positive-button handler of the storage-permission dialog. It repeats the request with code 0, so
 * the answer returns to case 0 of SurferActivity.onRequestPermissionsResult, which shows the
 * dialog again if refused.
 */
package hr.norteren.surfer;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRetryListener implements DialogInterface.OnClickListener {
    final SurferActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions((Activity) this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
    }

    PermissionRetryListener(SurferActivity activity) {
        this.activity = activity;
    }
}
