/*
 * Wraps a notifyDataSetChanged call on the activity's adapter so it can run wherever a Runnable is
 * accepted.
 */
package hr.norteren;

final class NotifyDataSetRunnable implements Runnable {
    final ManagerActivity activity;

    NotifyDataSetRunnable(ManagerActivity managerActivity) {
        this.activity = managerActivity;
    }

    @Override
    public final void run() {
        this.activity.adapter.notifyDataSetChanged();
    }
}
