/*
 * Handles the drawer's fixed navigation entries for SurferActivity. The drawer is closed, the
 * click is logged, and the manage, settings or scheduler screen is started for a result.
 */
package hr.norteren.surfer;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.widget.Toast;

import hr.norteren.AnalyticsLogger;
import hr.norteren.ManagerActivity;
import hr.norteren.R;
import hr.norteren.SchedulerActivity;
import hr.norteren.SettingsActivity;
import hr.norteren.ViewIds;

final class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    final SurferActivity activity;

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        DrawerLayout root = (DrawerLayout) this.activity.findCachedView(ViewIds.drawerLayoutId);
        // The drawer closes for every item, including ids that otherwise do nothing.
        root.closeDrawers();
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.nav_manage:
                AnalyticsLogger.logAppBarClick("nav_manage");
                intent = new Intent(this.activity, ManagerActivity.class);
                // In SurferActivity.onActivityResult, request code 10001 rebuilds the pager
                // adapter and jumps back to the current subreddit; the activity is then recreated
                // after any of these screens returns.
                this.activity.startActivityForResult(intent, 10001);
                break;
            case R.id.nav_preference:
                AnalyticsLogger.logAppBarClick("nav_preference");
                intent = new Intent(this.activity, SettingsActivity.class);
                this.activity.startActivityForResult(intent, 10003);
                break;
            case R.id.nav_schedule:
                AnalyticsLogger.logAppBarClick("nav_schedule");
                intent = new Intent(this.activity, SchedulerActivity.class);
                this.activity.startActivityForResult(intent, 10002);
                break;
            case R.id.nav_debug:
                Toast.makeText(this.activity, "", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

        // Returning true for every id marks the event as handled, so the tapped item is shown as
        // selected.
        return true;
    }

    NavigationItemListener(SurferActivity activity) {
        this.activity = activity;
    }
}
