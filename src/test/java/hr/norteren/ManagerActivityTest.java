/*
 * Robolectric tests of ManagerActivity, the screen that edits the saved subreddit list, including
 * its round trip from SurferActivity's drawer. They type into the quick-add field, open edit and
 * add dialogs through ShadowAlertDialog, and drag a DynamicListView row with synthetic touch
 * events. They then read the result back from the saved_subreddits preference in its '#count>'
 * form. A second test writes listing and comment cache files and checks the coloured summary bars,
 * counting background refresh threads by their stack frames. A third covers special add inputs and
 * the menu's download and schedule actions.
 */
package hr.norteren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hr.norteren.surfer.SurferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * context, prefs, cacheDir and saveSubreddits used throughout are inherited from AppTestBase.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerActivityTest extends AppTestBase {

    /** From the drawer's "Manage": quick add, edit, delete, drag; the saved "#3>" list and the drawer follow. */
    @Test
    public void manageListFromDrawer() {
        saveSubreddits("AskReddit;NorteRen");
        ActivityController<SurferActivity> surfer = Robolectric.buildActivity(SurferActivity.class).setup();
        ((NavigationView) surfer.get().findViewById(ViewIds.navigationViewId)).getMenu().performIdentifierAction(R.id.nav_manage, 0);
        // The drawer's Manage item starts the manager for a result rather than a plain start.
        ShadowActivity.IntentForResult started = shadowOf(surfer.get()).getNextStartedActivityForResult();
        // The request code is checked so the result sent back at the end is matched to this
        // launch.
        assertEquals(10001, started.requestCode);
        // Built from the started intent, so the manager gets exactly what the drawer sent.
        ActivityController<ManagerActivity> c = Robolectric.buildActivity(ManagerActivity.class, started.intent).setup();
        ManagerActivity m = c.get();

        EditText input = (EditText) m.findViewById(R.id.subreddit_add_input);
        input.setText("pics");
        m.findViewById(R.id.subreddit_add_btn).performClick();
        // A bracketed nickname followed by a path is the custom form, next to the plain name added
        // just before.
        input.setText("[mine]/r/aww/top/.json?t=week");
        m.findViewById(R.id.subreddit_add_btn).performClick();
        assertEquals("[mine] added", m.statusText.getText().toString());
        // Row 3 is the custom entry after the two imported names and pics; its details show the
        // top-of-week sort and the post limit.
        assertEquals("Sort by top of the week\u00a0\u00b7\u00a020 posts\u00a0\u00b7\u00a0\u2d41", text(row(m, 3), R.id.subreddit_details));

        // The first entry's uid is taken before editing, to prove that an edit keeps the entry's
        // identity.
        String uid = SubredditFormat.toBundle((String) m.settings.subreddits.get(0)).getString("uid");
        AlertDialog edit = openEditDialog(m, 0);
        ((EditText) edit.findViewById(R.id.edit_nickname)).setText("Ask");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        String edited = (String) m.settings.subreddits.get(0);
        assertEquals("Ask", SubredditFormat.getSubName(edited));
        assertEquals(uid, SubredditFormat.toBundle(edited).getString("uid"));
        // The status names the entry by its old name, AskReddit, not by the new nickname.
        assertEquals("AskReddit updated", m.statusText.getText().toString());

        // The edit dialog's neutral button deletes; row 1 is NorteRen at this point.
        openEditDialog(m, 1).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleMainLooper();
        assertEquals("NorteRen deleted", m.statusText.getText().toString());

        // long-press the first row and drag it below the second
        DynamicListView list = m.subredditList;
        // Robolectric does not lay out views by itself, so the list is measured and laid out at
        // 1000 × 3000 px to give rows real heights for the drag.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        View first = list.getChildAt(0);
        // y is the first row's vertical middle; h is one row height plus 20 px, enough to carry it
        // past the second row.
        int y = first.getHeight() / 2, h = first.getHeight() + 20;
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN records the touch point first, then the long-click listener starts the drag
        // as a real long press would.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        list.getOnItemLongClickListener().onItemLongClick(list, first, 0, list.getAdapter().getItemId(0));
        // Moves in 10 px steps; for a 100 px row h is 120, so 12 move events are sent.
        for (int dy = 10; dy <= h; dy += 10)
            list.onTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, y + h, 0));
        idleMainLooper();
        // After deleting NorteRen and swapping the first two, the order is pics, Ask, [mine], so
        // the split gives "#3", pics, the edited entry, then the custom one.
        String[] saved = prefs.getString("saved_subreddits", "").split(">");
        assertEquals("#3", saved[0]);
        assertEquals(edited, saved[2]);
        // The custom entry's stored form is checked only up to the opening of its uid.
        assertTrue(saved[3].startsWith("[mine]<sub{aww}sort{5}limit{1}sync{1}comment{1}uid{"));

        // Advancing the looper clock 5 s lets the status text fade below 0.35 alpha.
        idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(m.statusText.getAlpha() < 0.35f);
        c.pause();

        // Sending RESULT_OK for the same intent makes SurferActivity reload the list into its
        // drawer.
        shadowOf(surfer.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
        idleMainLooper();
        Menu menu = ((NavigationView) surfer.get().findViewById(ViewIds.navigationViewId)).getMenu();
        String titles = "";
        // The first four menu items must be the three subreddits in their new order followed by
        // Manage.
        for (int i = 0; i < 4; i++) titles += menu.getItem(i).getTitle() + ",";
        assertEquals("pics,Ask,[mine],Manage,", titles);
    }

    /**
     * Each row's summary: a bar per cached post (read dim, comments cached plain, else accent) and its age; after a
     * quick pause and resume one refresh loop goes on.
     */
    @Test
    public void summaryBarsShowReadAndCachedPosts() throws Exception {
        // Threads alive before the test, so refreshLoops counts only threads this test starts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        saveSubreddits("pics;aww");
        AppSettings settings = AppSettings.getInstance(context);
        String pics = (String) settings.subreddits.get(0);
        // Single quotes keep the template readable and are swapped for double quotes after
        // formatting; three posts get permalinks 0, 1 and 2.
        String post = "{'data':{'permalink':'/r/pics/comments/%d/'}}";
        CacheFiles.writeCacheText(SubredditFormat.getSubUrl(pics), ("{'data':{'after':'x','children':["
                + String.format(post + "," + post + "," + post, 0, 1, 2) + "]}}").replace('\'', '"'));
        // A read marker for post 0.
        CacheFiles.writeCacheText("/r/pics/comments/0/read", "");
        // Cached comments for post 1, under the same ?limit=200 URL form the comments fetch uses.
        CacheFiles.writeCacheText("https://www.reddit.com/r/pics/comments/1/.json?limit=200", "[]");

        ActivityController<ManagerActivity> c = Robolectric.buildActivity(ManagerActivity.class).setup();
        ManagerActivity m = c.get();
        // Summaries are built in the background; this waits up to 20 s until both entries have
        // one.
        for (int i = 0; i < 400 && m.summaries.size() < 2; i++) Thread.sleep(50);
        idleMainLooper();
        // A quick pause and resume must not leave the old loop running beside a new one.
        c.pause().resume();
        // Gives an ending loop up to 5 s to stop before exactly one loop is required.
        for (int i = 0; i < 100 && refreshLoops(before) > 1; i++) Thread.sleep(50);
        assertEquals(1, refreshLoops(before));
        c.pause();

        CharSequence summary = ((TextView) row(m, 0).findViewById(R.id.subreddit_timestamp)).getText();
        // Three bars, one per cached post, then a comma and the age.
        assertTrue(summary.toString(), summary.toString().startsWith("|||, "));
        Spanned spans = (Spanned) summary;
        // Post 0 is read, so its bar is the dimmed self-text colour; post 1 has cached comments,
        // so plain self-text; post 2 has neither, so accent.
        assertEquals(ThemeUtils.selfTextColor - 0x7F000000, color(spans, 0));
        assertEquals(ThemeUtils.selfTextColor, color(spans, 1));
        assertEquals(ThemeUtils.accentColor, color(spans, 2));
        // aww has nothing cached, so it shows a text instead of bars.
        assertEquals("No content cached.", text(row(m, 1), R.id.subreddit_timestamp));
    }

    /** "frontpage", an empty field (add dialog) and a bracketed name with no path; the menu downloads (no confirmation set), opens the schedule. */
    @Test
    public void addDialogAndMenu() {
        // With confirmation 0 and include-all off, the download menu starts at once for the
        // opted-in list.
        prefs.edit().putString("pref_dl_confirmation", "0").putBoolean("pref_dl_include_all", false).commit();
        ActivityController<ManagerActivity> c = Robolectric.buildActivity(ManagerActivity.class).setup();
        ManagerActivity m = c.get();
        ((EditText) m.findViewById(R.id.subreddit_add_input)).setText("frontpage");
        m.findViewById(R.id.subreddit_add_btn).performClick();
        // "frontpage" is stored under the display name Front Page.
        assertEquals("Front Page added", m.statusText.getText().toString());
        // The field is now empty, and an empty field opens the add dialog instead of adding.
        m.findViewById(R.id.subreddit_add_btn).performClick();
        idleMainLooper();
        AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edit_sub)).setText("aww");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals("aww added", m.statusText.getText().toString());
        // Index 6 holds aww, right after frontpage, behind the list's initial entries.
        assertEquals("aww", SubredditFormat.toBundle((String) m.settings.subreddits.get(6)).getString("sub"));
        ((EditText) m.findViewById(R.id.subreddit_add_input)).setText("[my.json]");
        m.findViewById(R.id.subreddit_add_btn).performClick();
        assertEquals("[my.json] added", m.statusText.getText().toString());
        ShadowActivity shadow = shadowOf(m);
        shadow.clickMenuItem(R.id.menu_mgr_download_all);
        assertEquals("#sr_opt_in_sr", shadow.getNextStartedService().getStringExtra("subreddit"));
        shadow.clickMenuItem(R.id.menu_mgr_schedule);
        assertEquals(SchedulerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        c.pause();
    }

    /** Threads started since before that run ManagerActivity's refresh loop. */
    private static int refreshLoops(Set<Thread> before) {
        int loops = 0;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            if (!before.contains(t.getKey()))
                for (StackTraceElement frame : t.getValue())
                    if (frame.getMethodName().equals("refreshSummaries")) {
                        loops++;
                        break;
                    }
        return loops;
    }

    /**
     * Builds a fresh row view from the adapter instead of reading the list's children, so it works
     * without layout.
     */
    private static View row(ManagerActivity m, int position) {
        return m.adapter.getView(position, null, m.subredditList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row's edit button, runs the posted work, and returns the latest dialog
     * Robolectric recorded.
     */
    private static AlertDialog openEditDialog(ManagerActivity m, int position) {
        row(m, position).findViewById(R.id.subreddit_edit_button).performClick();
        idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Foreground colour of the first span covering the single character at the given index.
     */
    private static int color(Spanned s, int at) {
        return s.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }
}
