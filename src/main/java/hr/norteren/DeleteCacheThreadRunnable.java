/*
 * Runs on the deletion thread after clearing and posts DeleteCacheDoneRunnable to the UI thread,
 * where the preference can be changed.
 */
package hr.norteren;

final class DeleteCacheThreadRunnable implements Runnable {
    public final void run() {
        SettingsActivity activity = owner.owner.activity;

        Runnable task = new DeleteCacheDoneRunnable(this);
        activity.runOnUiThread(task);
    }

    DeleteCacheThreadRunnable(DeleteCacheConfirmListener owner) {
        super();
        this.owner = owner;
    }

    final DeleteCacheConfirmListener owner;
}
