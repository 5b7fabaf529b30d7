/*
 * Keeps SurferActivity in step with its ViewPager. When a page becomes selected, the subreddit at
 * that index in AppSettings is stored as the current one and logged, and the drawer menu item at
 * the same index is checked.
 */
package hr.norteren.surfer;

import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;

import hr.norteren.AnalyticsLogger;
import hr.norteren.ViewIds;

public final class PagerChangeListener implements ViewPager.OnPageChangeListener {
    final SurferActivity activity;

    // Scroll state changes are ignored.
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    // Scrolling progress is ignored.
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // Called when the page at the given position becomes selected.
    @Override
    public final void onPageSelected(int position) {
        // Positions index the same list that SurferPagerAdapter builds pages from, so position 2
        // maps to the third subreddit.
        String newSubreddit = (String) SurferActivity.getValues(this.activity).subreddits.get(position);
        SurferActivity.getValues(this.activity).setCurrentSubreddit(newSubreddit);
        Crashlytics.log("switchToFragment: switching to: " + newSubreddit);
        AnalyticsLogger.logViewSubreddit(newSubreddit);
        AnalyticsLogger.logEvent("view_sr_by_click_or_swipe");
        NavigationView naviView = (NavigationView) this.activity.findCachedView(ViewIds.navigationViewId);
        Menu menu = naviView.getMenu();
        // getItem counts across the whole menu, so the check goes to whichever item sits at the
        // page's index.
        MenuItem item = menu.getItem(position);
        if (item != null) {
            item.setChecked(true);
        }

    }

    PagerChangeListener(SurferActivity activity) {
        this.activity = activity;
    }
}
