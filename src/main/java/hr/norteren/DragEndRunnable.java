/*
 * Undoes what DragStartRunnable does to the ManagerActivity's refreshLayout, then logs the
 * "dnd_reorder_subs" event and has the activity's settings save the subreddit list.
 */
package hr.norteren;

final class DragEndRunnable implements Runnable {
    final ManagerActivity activity;

    DragEndRunnable(ManagerActivity managerActivity) {
        this.activity = managerActivity;
    }

    @Override
    public final void run() {
        // Turns pull-to-refresh back on and saves the new order.
        this.activity.refreshLayout.setEnabled(true);
        // The event is logged before the save.
        AnalyticsLogger.logEvent("dnd_reorder_subs");
        this.activity.settings.saveSubreddits();
    }
}
