package hr.norteren;

final class DisableSubmitRunnable implements Runnable {
    final ManagerActivity activity;

    DisableSubmitRunnable(ManagerActivity managerActivity) {
        this.activity = managerActivity;
    }

    @Override
    public final void run() {
        // Turns off pull-to-refresh while this runs.
        this.activity.refreshLayout.setEnabled(false);
    }
}
