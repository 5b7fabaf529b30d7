/*
 * Handles a tap on one subreddit entry in the drawer: it closes the drawer, moves the pager to
 * that subreddit through SurferActivity.selectSubreddit, and logs the view.
 */
package hr.norteren.surfer;

import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import hr.norteren.AnalyticsLogger;
import hr.norteren.ViewIds;

final class SubredditMenuListener implements MenuItem.OnMenuItemClickListener {
    final SurferActivity activity;
    final String subreddit;

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        DrawerLayout root = (DrawerLayout) this.activity.findCachedView(ViewIds.drawerLayoutId);
        root.closeDrawers();
        // The stored value is the raw settings entry, not the formatted menu title, so
        // jumpToSubreddit can find it in the subreddit list.
        SurferActivity.selectSubreddit(this.activity, this.subreddit, "naviClick");
        AnalyticsLogger.logViewSubreddit(this.subreddit);
        AnalyticsLogger.logEvent("view_sr_by_click");
        return true;
    }

    SubredditMenuListener(SurferActivity activity, String subreddit) {
        this.activity = activity;
        this.subreddit = subreddit;
    }
}
