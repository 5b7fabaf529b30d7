/*
 * Robolectric tests of MainActivity's subreddit spinner, its posts list and the comments screen,
 * run entirely on JSON written into the cache folder. Before each test the activity's static
 * fragment holders are emptied and two cache entries are written: a one-post listing for pics and
 * that post's two-level comment thread. Each test then starts the activity and polls with waitFor
 * until background loading reaches the list adapters. It then drives taps, back presses and
 * recreation. Loading runs on real threads, so every wait alternates sleeping with idling the
 * Robolectric main looper.
 */
package hr.norteren;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's MainActivity, its PostsFragment and CommentsFragment, on a cached subreddit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    /**
     * Permalink of the single cached post; it builds the listing's permalink and url fields and
     * also the comments cache key, so all three must agree for a tap to find its comments.
     */
    static final String PERMALINK = "/r/pics/comments/abc/hello/";

    /**
     * Runs before each test, so each test starts with no fragments from an earlier activity and
     * with the same two cache files.
     */
    @Before
    public void clearStatics() throws Exception {
        // MainActivity keeps its fragments in statics, which would outlive the previous test's activity.
        Field frags = MainActivity.class.getDeclaredField("frags");
        // frags is private, so it is reached by reflection; it is static, so its value is read
        // with a null receiver.
        frags.setAccessible(true);
        ((Map) frags.get(null)).clear();
        MainActivity.to_be_removed.clear();
        // postsFragment is cleared as well, because postsOf and the back-press steps read it as
        // the current activity's posts fragment.
        MainActivity.postsFragment = null;
        // pics listing and its post's comments, in the cache as WebFetcher stores them
        cache("https://www.reddit.com/r/pics/.json", "{\"data\":{\"after\":\"t3_abc\",\"children\":[{\"kind\":\"t3\","
                + "\"data\":{\"title\":\"Hello\",\"author\":\"op\",\"created_utc\":1500000000,\"domain\":\"self.pics\","
                + "\"score\":5,\"permalink\":\"" + PERMALINK + "\",\"num_comments\":2,\"subreddit\":\"pics\","
                + "\"url\":\"https://www.reddit.com" + PERMALINK + "\"}}]}}");
        // The cache key must match the requested URL exactly, ?limit=200 included; the second
        // array element holds "first" with one reply, "second", whose replies field is an empty
        // string, so the test expects exactly two comments.
        cache("https://www.reddit.com" + PERMALINK + ".json?limit=200", "[{},{\"data\":{\"children\":["
                + comment("first", "op", "{\"data\":{\"children\":[" + comment("second", "bob", "\"\"") + "]}}")
                + "]}}]");
    }

    /** MainActivity imports the old ';' list, shows it in the spinner and saves it back in "#2>" form. */
    @Test
    public void startImportsOldSubredditList() throws Exception {
        // The old format separates names with ';'; the activity is expected to convert it when it
        // starts.
        saveSubreddits("pics;AskReddit");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_subreddits);
        // Two entries in the saved order, so the import keeps both names and their order.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("pics", spinner.getAdapter().getItem(0));
        assertEquals("AskReddit", spinner.getAdapter().getItem(1));
        // Waiting for the posts to load lets the activity's startup work finish before the
        // preference is read.
        postsOf(activity);
        assertEquals("#2>pics<https://www.reddit.com/r/pics/.json>AskReddit<https://www.reddit.com/r/AskReddit/.json>",
                prefs.getString("saved_subreddits", null));
    }

    /**
     * A tap on a post of the cached subreddit shows its CommentsFragment with the comments, nested by level (top level
     * not indented); recreated, the retained comments hide the loading panel; back before the loaded comments show.
     */
    @Test
    public void tapOnPostShowsItsComments() throws Exception {
        saveSubreddits("pics;AskReddit");
        // The controller is kept so the activity can be recreated later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        final ListView posts = postsOf(activity);

        // performItemClick needs a row view, so one is built from the adapter; position 0 taps the
        // only cached post.
        posts.performItemClick(posts.getAdapter().getView(0, null, posts), 0, 0);
        // Runs the fragment transaction that the click posted.
        ShadowLooper.idleMainLooper();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragments_holder);
        assertTrue(shown instanceof CommentsFragment);
        final CommentsFragment comments = (CommentsFragment) shown;
        // Comments are parsed off the main thread, so this polls until both the top comment and
        // its reply are in the list.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return comments.comments.size() == 2; }
        });
        assertEquals(0, comments.comments.get(0).level);
        assertEquals(1, comments.comments.get(1).level);
        View row = comments.adapter.getView(1, null, comments.commentsList);
        assertTrue(((TextView) row.findViewById(R.id.comment_body)).getText().toString().contains("second"));
        // The top-level row has no left padding and the reply row has some, so indentation follows
        // level.
        assertEquals(0, comments.adapter.getView(0, null, comments.commentsList).findViewById(R.id.comment_layout).getPaddingLeft());
        assertTrue(row.findViewById(R.id.comment_layout).getPaddingLeft() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.actionbar).getVisibility());

        // recreate rebuilds the activity; the same CommentsFragment object is then checked, so it
        // must have been retained with its comments.
        controller.recreate();
        assertEquals(View.GONE, comments.getView().findViewById(R.id.comments_loading_panel).getVisibility());

        // back to the posts; the comments are loaded and waiting for the UI thread when back replaces them again
        activity = controller.get();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // postsFragment is static and was replaced by the recreation, so it is read again rather
        // than reusing the old ListView.
        final ListView again = (ListView) MainActivity.postsFragment.getView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return again.getAdapter().getCount() > 0; }
        });
        // A second tap starts a fresh comment fetch for the same post.
        again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        // Polls up to 400 × 10 ms = 4 s for the fetch thread to end, without idling the looper, so
        // its result stays queued on the main thread.
        for (int i = 0; i < 400 && fetchingComments(); i++) Thread.sleep(10);
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Only now does the queued result run; the holder must still show PostsFragment rather
        // than the comments coming back.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragments_holder) instanceof PostsFragment);
    }

    /**
     * Returns the static posts fragment's view once its adapter holds exactly the one cached post;
     * otherwise waitFor fails the test.
     */
    private ListView postsOf(MainActivity activity) throws Exception {
        final ListView list = (ListView) MainActivity.postsFragment.getView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getCount() == 1; }
        });
        return list;
    }

    /**
     * The file name is AppUtils.md5FileName of the URL, so the URL given here must match the
     * requested one character for character.
     */
    private void cache(String url, String text) throws Exception {
        FileWriter out = new FileWriter(new File(cacheDir, AppUtils.md5FileName(url)));
        out.write(text);
        out.close();
    }

    /**
     * Builds one t1 comment; body_html carries an HTML-escaped paragraph, and replies is pasted in
     * raw, so callers pass either a nested listing object or a quoted empty string.
     */
    private static String comment(String body, String author, String replies) {
        return "{\"kind\":\"t1\",\"data\":{\"body_html\":\"&lt;p&gt;" + body + "&lt;/p&gt;\",\"author\":\"" + author
                + "\",\"score_hidden\":false,\"score\":1,\"gilded\":0,\"created_utc\":1500000000,\"replies\":" + replies + "}}";
    }

    /** Whether CommentsFragment's fetch thread still runs; the main looper is left alone meanwhile. */
    private static boolean fetchingComments() {
        // Scans every live thread's stack for a frame in CommentsFragment's first anonymous class,
        // $1, which this test takes as the fetch thread.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals(CommentsFragment.class.getName() + "$1")) return true;
        return false;
    }

    /**
     * Checks up to 400 times, sleeping 50 ms and idling the main looper between checks so posted
     * results get delivered; the final assert fails the test if the condition never held, after
     * about 20 s.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }
}
