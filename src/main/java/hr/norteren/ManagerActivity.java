/*
 * Runs the subreddit manager screen: a draggable list of the saved subreddits with an add row as
 * its footer, a fading status line, and menu and swipe-down entry points that start a download of
 * every subreddit. Additions, deletions and renames go through updateSubreddit, which changes the
 * adapter or settings.subreddits, shows a status message and saves the list. While the activity is
 * resumed, a background thread started in onResume runs refreshSummaries. Every two seconds that
 * loop rebuilds each subreddit's summary from the cache into the summaries table and posts a
 * notify to the UI thread. The resumed flag and the refreshThread field together decide which
 * thread may keep looping.
 */
package hr.norteren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import hr.norteren.dialogs.DownloadConfirmDialog;

/**
 * Helps the user manage their subreddits (add new, delete, rearrange), and download them all.
 */
public class ManagerActivity extends AppCompatActivity {

    /**
     * Created in onCreate on the UI thread, so runnables posted to it, such as the status fade,
     * run on the UI thread.
     */
    Handler handler;

    // cache summary text for each subreddit
    Hashtable<String, CharSequence> summaries = new Hashtable<>();

    String lastStatus = "";

    String jsonSuffix = ".json";

    String query = "";
    int limit = 20;
    String after = "";
    String before = "";

    SwipeRefreshLayout refreshLayout;
    DynamicListView subredditList;
    SubredditAdapter adapter;
    AppSettings settings;

    TextView statusText;
    float statusAlpha = 1f;

    /**
     * Set true in onResume and false in onPause and read by refreshSummaries on its own thread, so
     * it is volatile to let that loop see the change.
     */
    volatile boolean resumed = false;
    /** The one refresh thread that may loop; a thread started before a pause ends when it sees another here. */
    volatile Thread refreshThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.crashlytics.android.Crashlytics.log("onCreate of ManagerActivity");
        // Settings and theme are applied before super.onCreate so the theme is already in effect
        // when the content view is inflated.
        settings = AppSettings.getInstance(this);
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects it once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_manager);

        handler = new Handler();
        Toolbar toolbar = (Toolbar) findViewById(R.id.manager_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_download_all_subs);
        refreshLayout.setOnRefreshListener(new SwipeRefreshHandler(this));

        statusText = (TextView) findViewById(R.id.manager_status_text);
        // Shows the pull-to-download hint at startup, which also schedules the first fade.
        showStatus(getString(R.string.download_mgr_pull));

        subredditList = (DynamicListView) findViewById(R.id.subreddits_list);

        //add the helper row to the subreddit list
        View addSubHelper = getLayoutInflater().inflate(R.layout.subreddit_item_add, null);
        final EditText name = ((EditText)addSubHelper.findViewById(R.id.subreddit_add_input));
        final ImageView addButton = ((ImageView)addSubHelper.findViewById(R.id.subreddit_add_btn));

        ThemeUtils.tintImageButton(addButton, R.string.desc_add_btn);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance(this).titleTextSize);
        name.setOnLongClickListener(new NoOpLongClickListener(this));
        addButton.setOnClickListener(new AddSubredditClickListener(this, name));
        // The add row is attached as a footer before setAdapter, the order older ListView versions
        // require, so it stays below every subreddit row.
        subredditList.addFooterView(addSubHelper);

        // The adapter is built from settings.subreddits, the same list that updateSubreddit edits
        // and saves.
        adapter = new SubredditAdapter(this, settings.subreddits);
        subredditList.setAdapter(adapter);

        subredditList.setOnDragStartListener(new DragStartRunnable(this));
        subredditList.setOnDragEndListener(new DragEndRunnable(this));
    }

    //////////////////////////////////  STATUS BAR



    final void showStatus(String message)
    {
        statusText.setText(message);
        statusText.setAlpha(1.0f);
        statusAlpha = 1.5f;

        // The guard keeps repeated messages from posting more than one fade runnable at a time; a
        // message shown while a hide is pending only resets the text, the view opacity and
        // statusAlpha to 1.5.
        if (!statusHidePending)
            scheduleStatusHide();
    }

    boolean statusHidePending = false;
    final void scheduleStatusHide()
    {
        // Marks the hide as pending before posting, so showStatus will not post another one; the
        // runnable first runs about 30 ms later on the handler's thread.
        statusHidePending = true;
        handler.postDelayed(new FadeOutRunnable(this), 30);
    }



    // update listview when user adds/deletes/renames a subreddit


    final void updateSubreddit(String oldName, String newName)
    {
        // A null oldName means an add, a null newName means a delete, and two names mean an
        // in-place rename that keeps the subreddit's position; every path refreshes positions and
        // shows a status, and all three end by saving.
        if (oldName == null){
            adapter.add(newName);
            adapter.refreshPositions();
            showStatus(SubredditFormat.getSubName(newName) + " added");
        }
        else
        if (newName == null){
            adapter.remove(oldName);
            adapter.refreshPositions();
            showStatus(SubredditFormat.getSubName(oldName) + " deleted");
        }
        else{
            // oldName must be in settings.subreddits, because indexOf returns -1 otherwise and set
            // then throws IndexOutOfBoundsException; for a list [a, b, c], renaming b to d gives
            // [a, d, c].
            int index = settings.subreddits.indexOf(oldName);
            settings.subreddits.set(index, newName);
            adapter.refreshPositions();
            // The list was changed directly rather than through the adapter, so the adapter is
            // told to redraw.
            adapter.notifyDataSetChanged();
            showStatus(SubredditFormat.getSubName(oldName) + " updated");
        }
        settings.saveSubreddits();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.manager_menu, menu);
        // Each menu icon is tinted to the current theme after inflation.
        for(int ct=0; ct < menu.size(); ct++) {
            MenuItem item = menu.getItem(ct);
            ThemeUtils.tintDrawable(item.getIcon());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case R.id.menu_mgr_download_all:
                AnalyticsLogger.logAppBarClick("menu_mgr_download_all");
                showStatus("You can also do this by swiping down the page.");
                downloadAll();
                return true;
            case R.id.menu_mgr_rearrange:
                AnalyticsLogger.logAppBarClick("menu_mgr_rearrange");
                showStatus("Tap & hold on an item to start reordering.");

                // Only a hint is shown here; reordering starts from a long press on a row, which
                // the drag listeners set in onCreate handle.
                return true;
            case R.id.menu_mgr_schedule:
                AnalyticsLogger.logAppBarClick("menu_mgr_schedule");
                // 10002 and 10003 are the request codes onActivityResult switches on; only 10003
                // is acted on there.
                startActivityForResult(new Intent(this, SchedulerActivity.class), 10002);
                return true;
            case R.id.menu_mgr_settings:
                AnalyticsLogger.logAppBarClick("menu_mgr_settings");
                startActivityForResult(new Intent(this, SettingsActivity.class), 10003);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    final void downloadAll(){
        AppSettings settings = AppSettings.getInstance(this);

        // dlIncludeAll picks which of the two targets is handed to DownloadConfirmDialog: all
        // subreddits, or only the opted-in ones.
        String target = settings.dlIncludeAll ? "#sr_all_sr" : "#sr_opt_in_sr";

        new DownloadConfirmDialog().startDownload(this, target);

        // Stops the refresh spinner so it does not stay on after the download has been handed off.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Settings page closing
            case 10003: {
                    // Recreating reruns onCreate, which reapplies the theme and rebuilds the list
                    // with whatever changed in settings.
                    recreate();
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Clearing the flag makes the refresh loop exit at its next check, at most about two
        // seconds plus one pass over the subreddits later.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A thread is started only when coming back from a paused state. The new thread replaces
        // refreshThread, so an older thread still asleep from before the pause finds it is no
        // longer the current one and stops, even though resumed is true again.
        if (!resumed) {
            resumed = true;
            refreshThread = new Thread(new RefreshRunnable(this)); //load the summary cards for each subreddit
            refreshThread.start();
        }
    }

    // opens the edit dialog with no subreddit filled in
    final void showAddDialog() {
        AnalyticsLogger.logEvent("add_empty_sr");
        SubredditEditDialog dialog = new SubredditEditDialog();
        Bundle args = new Bundle();
        args.putString("raw", null);
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "edit_dialog");
    }

    // rebuilds the cache summary of every subreddit every 2 seconds while the activity is resumed
    final void refreshSummaries() {
        // Runs on the background thread started in onResume, and leaves when the activity is
        // paused or another thread has taken over refreshThread.
        while (resumed && refreshThread == Thread.currentThread()) {
            Log.d("refresh", "refreshing called...");
            // Iterates over an array copy, so adds, deletes or drags on the UI thread during a
            // pass do not disturb this loop; they show up on the next pass.
            for (String sub : (String[]) settings.subreddits.toArray(new String[settings.subreddits.size()])) {
                String subName = SubredditFormat.getSubName(sub);
                String subUrl = SubredditFormat.getSubUrl(sub);
                Log.i("refresh", "refreshing ".concat(String.valueOf(subName)));
                // A cache time above zero counts as cached content; otherwise the summary is the
                // fixed no-content text.
                long cacheTime = CacheFiles.cacheLastModified(subUrl);
                CharSequence summary;
                if (cacheTime > 0L) {
                    // The status reads "downloading..." while DownloadService reports this
                    // subreddit in progress, and otherwise a relative time such as "5 minutes
                    // ago".
                    CharSequence status = DownloadService.isDownloading(sub) ? "downloading..."
                            : DateUtils.getRelativeTimeSpanString(cacheTime);
                    List<Post> posts = new ArrayList<>();
                    posts.addAll(new PostListLoader(sub).loadPosts(false));

                    // one bar per post, colored by its read / cached state
                    StringBuilder bars = new StringBuilder(posts.size());
                    for (int i = 0; i < posts.size(); i++) {
                        bars.append('|');
                    }
                    Spannable spannable = new SpannableString(bars.toString());
                    for (int i = 0; i < posts.size(); i++) {
                        if (posts.get(i).isRead()) {
                            // Read posts use the text color with 0x7F subtracted from its alpha
                            // byte, so an opaque 0xFF333333 becomes 0x80333333, about half
                            // transparent. Unread posts with cached comments get the full text
                            // color, and all other posts the accent color.
                            spannable.setSpan(new ForegroundColorSpan(ThemeUtils.selfTextColor - 0x7F000000), i, i + 1,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        } else if (posts.get(i).hasPostContentCached()) {
                            spannable.setSpan(new ForegroundColorSpan(ThemeUtils.selfTextColor), i, i + 1,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            spannable.setSpan(new ForegroundColorSpan(ThemeUtils.accentColor), i, i + 1,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                    // With three posts this gives, for example, "|||, 5 minutes ago", each bar
                    // keeping its own color span.
                    summary = TextUtils.concat(spannable, ", ", status);
                } else {
                    summary = "No content cached.";
                }
                // Hashtable's synchronized methods let this background thread write entries while
                // other threads read them.
                summaries.put(sub, summary);
            }
            // The adapter is notified through runOnUiThread, since views may only be touched on
            // the UI thread.
            runOnUiThread(new NotifyDataSetRunnable(this));
            try {
                // A two-second pause between passes; the loop condition is checked again after the
                // sleep, including after an interrupt.
                Thread.sleep(2000L);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }
}
