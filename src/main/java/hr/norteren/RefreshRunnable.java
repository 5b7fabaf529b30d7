/*
 * Calls refreshSummaries on the activity when run, so that refresh can be posted or scheduled as a
 * Runnable.
 */
package hr.norteren;

final class RefreshRunnable implements Runnable {
    final ManagerActivity activity;

    RefreshRunnable(ManagerActivity managerActivity) {
        this.activity = managerActivity;
    }

    @Override
    public final void run() {
        this.activity.refreshSummaries();
    }
}
