/*
 * Exercises the post reader end to end against a RedditStandin server that serves files from a
 * temporary folder. Setup writes three posts of r/readsub, loads the listing through
 * PostListLoader, and downloads each post's media and comments before any activity starts. Helpers
 * idle the main looper until a condition holds, and find reader pages and rows by post title and
 * adapter position. The tests cover opening, folding, swiping and dimming read posts, the picture
 * viewer, link taps in post text, and CommentFetcher's parsing and header format.
 */
package hr.norteren.reader;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import hr.norteren.AppSettings;
import hr.norteren.AppTestBase;
import hr.norteren.CacheFiles;
import hr.norteren.Post;
import hr.norteren.PostListLoader;
import hr.norteren.R;
import hr.norteren.ViewIds;
import hr.norteren.surfer.PostCache;
import hr.norteren.surfer.SurferActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.RedditStandin;

import static android.support.design.R.id.snackbar_action;
import static android.support.design.R.id.snackbar_text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest extends AppTestBase {
    private RedditStandin server;
    private String sr;
    private List<Post> posts;

    /** A reddit comment with the fields reddit always sends; body null leaves the body out. */
    static String c(String author, String body, int score, boolean hidden, int gilded, String... replies) {
        // The JSON is built by string concatenation, so author and body must not contain quotes or
        // backslashes. Replies are strings already built by c and joined with commas, so nesting
        // calls produces a reply tree.
        return "{\"author\":\"" + author + "\"," + (body == null ? "" : "\"body\":\"" + body + "\",")
                + "\"score\":" + score + ",\"score_hidden\":" + hidden + ",\"gilded\":" + gilded
                + ",\"created_utc\":1600000000,\"replies\":[" + String.join(",", replies) + "]}";
    }

    static void write(File dir, String path, String text) throws Exception {
        File f = new File(dir, path);
        // Creates missing parent folders so nested paths such as media/i.redd.it/pic.jpg can be
        // written directly.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Three posts of r/readsub, downloaded as DownloadThread does: the listing, each post's media and comments. */
    @Before
    public void download() throws Exception {
        File data = tmp.newFolder("reader-standin");
        // Post 1's comments exercise the parser: op1's comment has three gildings and a
        // hidden-score reply, ghost has no body, y has a negative score and one gilding, and z is
        // a plain comment.
        write(data, "posts/1.json", "{\"title\":\"First post\",\"author\":\"op1\",\"subreddit\":\"readsub\",\"score\":30,"
                + "\"created_utc\":1600000300,\"selftext\":\"one\",\"comments\":["
                + c("op1", "a", 1, false, 3, c("x", "b", 5, true, 0)) + "," + c("ghost", null, 0, false, 0) + ","
                + c("y", "c", -1, false, 1) + "," + c("z", "d", 50, false, 0) + "]}");
        // Post 2 has a flair and HTML-escaped self text containing a /r/pics link. Alice's reply
        // is written by op2, the post's author.
        write(data, "posts/2.json", "{\"title\":\"Second post\",\"author\":\"op2\",\"subreddit\":\"readsub\",\"score\":20,"
                + "\"created_utc\":1600000200,\"link_flair_text\":\"Flair\",\"selftext_html\":\"&lt;div class=&quot;md&quot;&gt;"
                + "&lt;p&gt;&lt;a href=&quot;/r/pics&quot;&gt;/r/pics&lt;/a&gt; has more&lt;/p&gt;&lt;/div&gt;\",\"comments\":["
                + c("alice", "top", 12, false, 0, c("op2", "reply", 1, false, 0)) + "," + c("carl", "other", -2, false, 0) + "]}");
        // Post 3 has no text, only an image URL, whose file under media/ is the content downloaded
        // for it.
        write(data, "posts/3.json", "{\"title\":\"Third post\",\"author\":\"op3\",\"subreddit\":\"readsub\",\"score\":10,"
                + "\"created_utc\":1600000100,\"url\":\"https://i.redd.it/pic.jpg\"}");
        write(data, "media/i.redd.it/pic.jpg", "JPEG");
        server = RedditStandin.start(data).redirectHosts();
        saveSubreddits("readsub");
        sr = (String) AppSettings.getInstance(context).subreddits.get(0);
        PostCache.invalidate(sr);
        posts = new PostListLoader(sr).loadPosts(true);
        for (Post p : posts) {
            p.downloadContent();
            p.downloadComments();
        }
        assertEquals(3, posts.size());
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * The main looper is idled before every check, and there are up to 1000 rounds with 20 ms
     * sleeps in between. A condition that never holds fails the test instead of hanging it.
     */
    static void idleUntil(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The comment list of the reader page that shows the post with this title, once laid out. */
    static RecyclerView page(ReaderActivity reader, String title) {
        // Fragments whose view is not created yet are skipped, so a null result means the page
        // isn't ready and callers keep polling.
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            ReaderFragment rf = (ReaderFragment) f;
            if (rf.getView() != null && Post.getTitleHtml(rf.getPost()).equals(title)) return rf.getRecyclerView();
        }
        return null;
    }

    /** The post row at the top of that page. */
    static View op(ReaderActivity reader, String title) {
        RecyclerView page = page(reader, title);
        return page == null ? null : row(page, 0);
    }

    static View row(RecyclerView list, int position) {
        // Returns null until the RecyclerView has bound that position, which is why callers wrap
        // these lookups in idleUntil.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static String header(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.comment_header)).getText().toString();
    }

    ActivityController<ReaderActivity> open(int position) {
        // the start intent as PostClickListener builds it
        Intent intent = new Intent(context, ReaderActivity.class)
                .putExtra("BUNDLE_READER_SR", sr).putExtra("BUNDLE_READER_POS", position);
        return Robolectric.buildActivity(ReaderActivity.class, intent).setup();
    }

    /** Tap the second row, read the post and its comments (replies indented), fold and expand, swipe (hint gone); both rows dimmed after. */
    @Test
    public void tapRowReadsPostCommentsAndSwipe() throws Exception {
        ActivityController<SurferActivity> surfer = Robolectric.buildActivity(SurferActivity.class).setup();
        RecyclerView list = surfer.get().findViewById(R.id.frag_surfer_recycler_view);
        // Waiting for the third row means the whole listing from setup is shown.
        idleUntil(() -> row(list, 2) != null);
        // Robolectric records the started intent rather than launching it, so the reader is built
        // from that captured intent.
        row(list, 1).findViewById(R.id.post_layout).performClick();
        Intent started = shadowOf(surfer.get()).getNextStartedActivity();
        ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class, started).setup();

        RecyclerView[] page = new RecyclerView[1];
        // On this page, rows 0 to 3 are the post, alice, op2's reply and carl. Waiting for row 3
        // ensures all four are bound.
        idleUntil(() -> (page[0] = page(reader.get(), "Second post")) != null && row(page[0], 3) != null);
        View op = row(page[0], 0);
        assertEquals("[Flair] Second post", ((TextView) op.findViewById(R.id.op_title)).getText().toString());
        assertEquals("/r/pics has more", ((TextView) op.findViewById(R.id.op_textview)).getText().toString().trim());
        assertTrue(header(page[0], 1).startsWith("alice"));
        assertTrue(header(page[0], 2).startsWith("op2"));
        assertEquals("reply", ((TextView) row(page[0], 2).findViewById(R.id.comment_body)).getText().toString());
        // A depth-0 comment has no left padding, while the depth-1 reply is indented.
        assertEquals(0, row(page[0], 1).findViewById(R.id.comment_layout).getPaddingLeft());
        assertTrue(row(page[0], 2).findViewById(R.id.comment_layout).getPaddingLeft() > 0);

        // A long click folds alice's thread into a single row, so the count drops from 4 to 3 and
        // the header counts the one hidden reply.
        row(page[0], 1).findViewById(R.id.comment_layout).performLongClick();
        idleUntil(() -> page[0].getAdapter().getItemCount() == 3);
        assertEquals("[+]\u00a0Show this comment and 1 more.", header(page[0], 1));
        // A click expands the thread again. The second long click leaves it folded so the reopened
        // reader can be checked for the saved fold.
        row(page[0], 1).findViewById(R.id.comment_layout).performClick();
        idleUntil(() -> page[0].getAdapter().getItemCount() == 4 && header(page[0], 1).startsWith("alice"));
        row(page[0], 1).findViewById(R.id.comment_layout).performLongClick();
        idleUntil(() -> page[0].getAdapter().getItemCount() == 3);

        ViewPager pager = reader.get().findViewById(ViewIds.readerPagerId);
        // The reader opens on position 1, the tapped row, with the snackbar text showing on this
        // first open.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(reader.get().findViewById(snackbar_text));
        pager.setCurrentItem(2);
        assertEquals(2, prefs.getLong("a_vw_posts", 0));
        reader.pause().stop().destroy();
        // saved when the page went: opened again, the post shows the folded thread from the parsed cache
        ActivityController<ReaderActivity> again = open(1);
        idleUntil(() -> (page[0] = page(again.get(), "Second post")) != null && row(page[0], 2) != null);
        assertEquals("[+]\u00a0Show this comment and 1 more.", header(page[0], 1));
        assertNull(again.get().findViewById(snackbar_text));
        assertEquals(2, CacheFiles.loadComments(posts.get(1).getCommentsUrl()).size());

        // Pausing and resuming the surfer rebinds its rows. The two posts opened in the reader, at
        // positions 1 and 2, drop to alpha 0.5, while the first post stays at 1.
        surfer.pause().resume();
        idleUntil(() -> row(list, 2) != null && row(list, 2).findViewById(R.id.post_layout).getAlpha() == 0.5f);
        assertEquals(1f, row(list, 0).findViewById(R.id.post_layout).getAlpha(), 0f);
        assertEquals(0.5f, row(list, 1).findViewById(R.id.post_layout).getAlpha(), 0f);
    }

    /** Touching the cached picture opens the viewer with the page's HTML and base. */
    @Test
    public void touchingPictureOpensViewerWithSameHtml() throws Exception {
        ActivityController<ReaderActivity> reader = open(2);
        WebView[] web = new WebView[1];
        // The web view waits until it becomes visible. Its HTML refers to the picture by the file
        // name that WebFetcher.getCachedFileName gives the image URL.
        idleUntil(() -> op(reader.get(), "Third post") != null
                && (web[0] = op(reader.get(), "Third post").findViewById(R.id.op_webview)).getVisibility() == View.VISIBLE);
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(web[0]).getLastLoadDataWithBaseURL();
        assertTrue(shown.data.contains(hr.norteren.WebFetcher.getCachedFileName("https://i.redd.it/pic.jpg")));
        // A single ACTION_UP on the web view is enough to start the viewer.
        web[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent viewerIntent = shadowOf(reader.get()).getNextStartedActivity();
        WebViewerActivity viewer = Robolectric.buildActivity(WebViewerActivity.class, viewerIntent).setup().get();
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) viewer.findViewById(R.id.viewer_webview)).getLastLoadDataWithBaseURL();
        assertEquals(shown.data, loaded.data);
        // The base URL is the cache folder, so the bare file name in the HTML resolves to the
        // cached picture.
        assertEquals("file://" + cacheDir, loaded.baseUrl);
    }

    /** Touches the text where the layout puts the second character of linkText. */
    static void tapLink(TextView text, String linkText) {
        // Steps x in half-pixel increments until the offset under it passes the link's start, then
        // adds the padding to turn layout coordinates into view coordinates. The y value sits one
        // pixel below the line top. The text must already be laid out, because getLayout is used.
        Layout layout = text.getLayout();
        int start = text.getText().toString().indexOf(linkText);
        int line = layout.getLineForOffset(start);
        float x = 0;
        while (layout.getOffsetForHorizontal(line, x) <= start) x += 0.5f;
        x += text.getTotalPaddingLeft();
        float y = layout.getLineTop(line) + 1 + text.getTotalPaddingTop();
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Share on the permalink line opens the chooser; a /r/ link in the self text offers Copy. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a touch lands on the link it aims at
    @Test
    public void shareAndSubredditLinks() throws Exception {
        ActivityController<ReaderActivity> reader = open(1);
        View[] op = new View[1];
        idleUntil(() -> (op[0] = op(reader.get(), "Second post")) != null
                && ((TextView) op[0].findViewById(R.id.op_textview)).getLayout() != null);
        // The Share link sits on the permalink line, and tapping it wraps a plain share intent in
        // a chooser.
        tapLink(op[0].findViewById(R.id.op_permalink), "Share");
        Intent chooser = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the full reddit URL built from the post's permalink.
        assertEquals("https://www.reddit.com" + Post.getPermalink(posts.get(1)), share.getStringExtra(Intent.EXTRA_TEXT));

        // A subreddit link starts no activity. It shows a snackbar whose Copy action puts the name
        // without the /r/ prefix on the clipboard.
        tapLink(op[0].findViewById(R.id.op_textview), "/r/pics");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(reader.get()).getNextStartedActivity());
        View copy = reader.get().findViewById(snackbar_action);
        assertEquals("Copy", ((TextView) copy).getText().toString());
        copy.performClick();
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pics", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** CommentFetcher skips kinds other than t1 and comments without body, ends at empty replies; header rules. */
    @Test
    public void fetcherParsesBranchesAndHeaders() throws Exception {
        // CommentFetcher is given op1 as the post author so it can mark that name in headers.
        String url = "https://www.reddit.com" + Post.getPermalink(posts.get(0)) + ".json?limit=4";
        ArrayList<Comment> parsed = new CommentFetcher(url, "op1").fetchComments();
        // Only a, its reply b, and y come back; the body-less ghost comment is among those left
        // out.
        assertEquals(3, parsed.size());
        Comment a = parsed.get(0), b = parsed.get(1), y = parsed.get(2);
        assertEquals("a", a.getBodyText().toString().trim());
        // Replies are flattened into the list right after their parent, with depth 1.
        assertEquals(1, b.depth);
        assertEquals(0, y.depth);
        String ha = a.buildSpannedText().toString(), hb = b.buildSpannedText().toString(), hy = y.buildSpannedText().toString();
        // Headers join author, score and time with non-breaking spaces. A hidden score shows as
        // [score hidden]. Three gildings show as 3x (G), one shows as (G) alone, and none leaves
        // the mark out.
        assertTrue(ha, ha.startsWith("op1\u00a01 pt\u00a0") && ha.endsWith("3x (G)"));
        assertTrue(hb, hb.startsWith("x\u00a0[score hidden]\u00a0") && !hb.contains("(G)"));
        assertTrue(hy, hy.startsWith("y\u00a0-1 pt\u00a0") && hy.endsWith("\u00a0(G)"));
        // the OP's name is marked, others' are not
        assertEquals(1, a.buildSpannedText().getSpans(0, 3, android.text.style.BackgroundColorSpan.class).length);
        assertEquals(0, y.buildSpannedText().getSpans(0, 1, android.text.style.BackgroundColorSpan.class).length);
        // fetchComments also stores the parsed comments under the URL, so loadComments finds them.
        assertNotNull(CacheFiles.loadComments(url));
    }
}
