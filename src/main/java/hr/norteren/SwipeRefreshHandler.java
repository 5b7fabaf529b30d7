/*
 * Handles the swipe-to-refresh gesture by logging an analytics event and calling downloadAll on
 * the activity.
 */
package hr.norteren;

import android.support.v4.widget.SwipeRefreshLayout;

final class SwipeRefreshHandler implements SwipeRefreshLayout.OnRefreshListener {
    final ManagerActivity activity;

    SwipeRefreshHandler(ManagerActivity managerActivity) {
        this.activity = managerActivity;
    }

    @Override
    public final void onRefresh() {
        AnalyticsLogger.logAppBarClick("swipe_download_all");
        this.activity.downloadAll();
    }
}
