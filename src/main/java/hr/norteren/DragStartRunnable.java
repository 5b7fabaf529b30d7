/*
 * Turns off the ManagerActivity's refreshLayout; only DragEndRunnable turns it back on, so if this
 * runs alone, pull-to-refresh stays off.
 */
package hr.norteren;

final class DragStartRunnable implements Runnable {
    final ManagerActivity activity;

    DragStartRunnable(ManagerActivity managerActivity) {
        this.activity = managerActivity;
    }

    @Override
    public final void run() {
        // Turns off pull-to-refresh while this runs.
        this.activity.refreshLayout.setEnabled(false);
    }
}
