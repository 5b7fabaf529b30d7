/*
 * Handles Cancel in the delete-cache dialog by doing nothing, so the cache stays as it is; owner
 * is only stored.
 */
package hr.norteren;

import android.content.DialogInterface;

final class DeleteCacheCancelListener implements DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialog, int which) {

    }

    DeleteCacheCancelListener(DeleteCacheClickListener owner) {
        super();
        this.owner = owner;
    }

    final DeleteCacheClickListener owner;
}
