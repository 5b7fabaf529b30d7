/*
 * Main browsing screen. It holds a navigation drawer that lists every subreddit from AppSettings
 * and a ViewPager with one SurferFragment page per subreddit. Drawer taps go through
 * jumpToSubreddit to move the pager, and page changes reach PagerChangeListener, which stores the
 * current subreddit and checks the matching menu item. onCreate must build the menu and the pager
 * adapter before jumping to the saved subreddit. It then asks for storage permission and runs the
 * cache-limit and update checks. Views are looked up once and memoized by findCachedView.
 */
package hr.norteren.surfer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.crashlytics.android.Crashlytics;

import hr.norteren.AnalyticsLogger;
import hr.norteren.AppSettings;
import hr.norteren.AppUtils;
import hr.norteren.R;
import hr.norteren.SubredditFormat;
import hr.norteren.ThemeUtils;
import hr.norteren.ViewIds;
import hr.norteren.dialogs.CacheWarningDialog;
import hr.norteren.dialogs.UpdateDialog;

import java.util.HashMap;
import java.util.Iterator;

public final class SurferActivity extends AppCompatActivity {
    public static final SurferCompanion Companion = new SurferCompanion((byte) 0);
    /**
     * Loaded in onCreate; null before that.
     */
    private AppSettings values;
    /**
     * Created lazily by findCachedView, so it is empty for each new activity instance, including
     * after recreate.
     */
    private HashMap viewCache;

    /**
     * Static accessor that lets the pager adapter and listeners in this package read the settings.
     */
    public static final AppSettings getValues(SurferActivity activity) {
        return activity.values;
    }

    /**
     * Gives SubredditMenuListener access to the private jumpToSubreddit.
     */
    public static final void selectSubreddit(SurferActivity activity, String sr, String reason) {
        activity.jumpToSubreddit(sr, reason);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        Crashlytics.log("onCreate of SurferActivity");
        Context context = this;
        this.values = AppSettings.getInstance(context);
        // The theme is applied before super.onCreate and setContentView, so views are inflated
        // with it.
        ThemeUtils.applyTheme(context);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_surfer);
        AnalyticsLogger.init(context);
        // View lookups work only after setContentView has inflated the layout.
        NavigationView naviView = (NavigationView) this.findCachedView(ViewIds.navigationViewId);
        MenuItem debugItem = naviView.getMenu().findItem(R.id.nav_debug);

        debugItem.setVisible(false);

        // Adds one checkable item per subreddit to group navi_group_subs, in settings order. The
        // title is the formatted name, while the listener keeps the raw value.
        Iterator iterator = this.values.subreddits.iterator();

        while (iterator.hasNext()) {
            String sr = (String) iterator.next();
            String name = SubredditFormat.getSubName(sr);
            NavigationView itemNaviView = (NavigationView) this.findCachedView(ViewIds.navigationViewId);
            Menu itemMenu = itemNaviView.getMenu();
            MenuItem item = itemMenu.add(R.id.navi_group_subs, Menu.NONE, Menu.NONE, name);
            item.setCheckable(true);
            item.setOnMenuItemClickListener(new SubredditMenuListener(this, sr));
        }

        NavigationView firstNaviView = (NavigationView) this.findCachedView(ViewIds.navigationViewId);
        Menu firstMenu = firstNaviView.getMenu();
        // Item 0 is checked as the starting selection; PagerChangeListener moves the check
        // afterwards.
        MenuItem firstItem = firstMenu.getItem(0);
        if (firstItem != null) {
            firstItem.setChecked(true);
        }

        ((NavigationView) this.findCachedView(ViewIds.navigationViewId)).setNavigationItemSelectedListener(
                new NavigationItemListener(this));
        // The adapter is set before the jump, because a ViewPager without an adapter has no pages
        // to move to.
        this.setupAdapter("onCreate");
        String currentSubreddit = this.values.currentSubreddit;
        this.jumpToSubreddit(currentSubreddit, "onCreate");

        // The storage permission is requested only when it is not already granted.
        if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 matches the only case that onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        }
        CacheWarningDialog cwd = new CacheWarningDialog();
        cwd.checkCacheLimits(this);
        UpdateDialog ud = new UpdateDialog();
        ud.checkForUpdate(this);
    }

    /**
     * Installs a fresh SurferPagerAdapter, so page count and order follow the subreddit list as it
     * is at call time, and registers a PagerChangeListener; the caller's name is logged.
     */
    private final void setupAdapter(String caller) {
        AppUtils.logInfo("creating new adapter called by " + caller);
        ViewPager pager = (ViewPager) this.findCachedView(ViewIds.surferPagerId);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        pager.setAdapter(new SurferPagerAdapter(this, fragmentManager));
        ((ViewPager) this.findCachedView(ViewIds.surferPagerId)).addOnPageChangeListener(new PagerChangeListener(this));
    }

    /**
     * Finds the pager index for a subreddit. Example with list [a, b, c]: "b" gives index 1; "z"
     * stores "a" as current and gives 0; an empty list gives 0 and leaves the current subreddit
     * unchanged. For a known subreddit the current value is stored by PagerChangeListener when the
     * page becomes selected.
     */
    private final void jumpToSubreddit(String sr, String reason) {
        ViewPager pager = (ViewPager) this.findCachedView(ViewIds.surferPagerId);
        int index = 0;
        if (this.values.subreddits.contains(sr)) {
            AppUtils.logInfo(reason + " wants to jump to " + sr);
            index = this.values.subreddits.indexOf(sr);
        } else {
            // Unknown subreddit: fall back to the first one, if any.
            if (!this.values.subreddits.isEmpty()) {
                this.values.setCurrentSubreddit((String) this.values.subreddits.get(0));
            }
        }

        pager.setCurrentItem(index);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001 is the manage screen's request code from NavigationItemListener; the pager is
        // rebuilt from the settings list and returned to the current subreddit.
        if (requestCode == 10001) {
            this.setupAdapter("onActivityResult");
            String sr = this.values.currentSubreddit;
            this.jumpToSubreddit(sr, "onActivityResult");
        }
        // Runs for every request and result code and rebuilds the activity, so onCreate runs again
        // with an empty view cache.
        this.recreate();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                boolean granted;
                boolean isEmpty;
                // An empty result array counts as not granted.
                if (grantResults.length == 0) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }

                if (isEmpty) {
                    granted = false;
                } else {
                    // Only the first result is checked.
                    granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }

                if (!granted) {
                    AlertDialog.Builder builder = ThemeUtils.createDialogBuilder(this);
                    builder.setTitle("Offline Won't Work");
                    builder.setMessage(
                            "Without your permission to use device storage, we will not be able to download reddit posts for offline use.\n");
                    // "Ask me again" repeats the request through PermissionRetryListener;
                    // "Continue" has no listener and just dismisses the dialog.
                    builder.setPositiveButton("Ask me again", new PermissionRetryListener(this));
                    builder.setNegativeButton("Continue", null);
                    builder.create().show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public final void onBackPressed() {
        DrawerLayout root = (DrawerLayout) this.findCachedView(ViewIds.drawerLayoutId);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (root.isDrawerOpen(GravityCompat.START)) {
            root = (DrawerLayout) this.findCachedView(ViewIds.drawerLayoutId);
            root.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Memoizes findViewById by id for this activity. Example: the first call for drawerLayoutId
     * searches the hierarchy and stores the result, and later calls return the stored view. A null
     * result is stored too, but it is searched again on the next call because get returns null.
     */
    public final View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
