/*
 * Runs on the UI thread and sets the summary to Gone! through the owner chain back to the
 * preference.
 */
package hr.norteren;

final class DeleteCacheDoneRunnable implements Runnable {
    public final void run() {
        owner.owner.owner.preference.setSummary("Gone!");
    }

    DeleteCacheDoneRunnable(DeleteCacheThreadRunnable owner) {
        super();
        this.owner = owner;
    }

    final DeleteCacheThreadRunnable owner;
}
