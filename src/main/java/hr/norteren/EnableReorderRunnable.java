package hr.norteren;

final class EnableReorderRunnable implements Runnable {
    final ManagerActivity activity;

    EnableReorderRunnable(ManagerActivity managerActivity) {
        this.activity = managerActivity;
    }

    @Override
    public final void run() {
        // Turns pull-to-refresh back on and hands the new order to sortHelper.
        this.activity.swipeRefreshLayout.setEnabled(true);
        AnalyticsLogger.logEvent("dnd_reorder_subs");
        this.activity.sortHelper.onItemsReordered();
    }
}
