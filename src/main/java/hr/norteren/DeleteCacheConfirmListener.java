/*
 * On confirm, sets the summary to Deleting... and starts a thread that runs CacheClearTask, so
 * deletion stays off the UI thread. CacheClearTask then calls DeleteCacheThreadRunnable.
 */
package hr.norteren;

import android.content.DialogInterface;

final class DeleteCacheConfirmListener implements DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialog, int which) {
        owner.preference.setSummary("Deleting...");
        DeleteCacheThreadRunnable postTask = new DeleteCacheThreadRunnable(this);
        Thread thread = new Thread(new CacheClearTask(postTask));
        thread.start();
    }

    DeleteCacheConfirmListener(DeleteCacheClickListener owner) {
        super();
        this.owner = owner;
    }

    final DeleteCacheClickListener owner;
}
