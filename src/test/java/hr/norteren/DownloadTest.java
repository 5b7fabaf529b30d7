/*
 * End-to-end Robolectric tests of the download path. serve writes path/text pairs into a temporary
 * folder and starts a RedditStandin over it with hosts redirected. network sets the active
 * network's transport, and runService starts DownloadService and waits until it stops itself. The
 * tests then check notifications, the counters in prefs, the cache through WebFetcher, and the
 * surfer page's list. stopAll clears DownloadService's static state so that one test's downloads
 * do not leak into the next.
 */
package hr.norteren;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import hr.norteren.surfer.SurferActivity;
import hr.norteren.surfer.SurferFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.RedditStandin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestBase {
    /**
     * Stays null in tests that never call serve; the base class's empty server answers those
     * tests.
     */
    private RedditStandin server;
    private File data;

    @After
    public void stopAll() {
        // The null check covers tests without serve, and fetchUsesCacheRefreshesAndFallsBack,
        // which closes the server itself.
        if (server != null)
            server.close();
        // These fields are static, so they outlive each service instance and must be reset between
        // tests.
        DownloadService.activeDownloads.clear();
        DownloadService.postCount = 0;
    }

    /**
     * The arguments alternate path and text, so serve("posts/1.json", "{...}") writes one file. An
     * odd count throws on files[i + 1], and no arguments serves an empty folder.
     */
    private void serve(String... files) throws Exception {
        // TemporaryFolder.newFolder fails when the folder already exists, so serve can run only
        // once per test.
        data = tmp.newFolder("data");
        for (int i = 0; i < files.length; i += 2)
            write(files[i], files[i + 1]);
        server = RedditStandin.start(data).redirectHosts();
    }

    private void write(String path, String text) throws Exception {
        File f = new File(data, path);
        // Parent folders are created for nested paths such as media/i.imgur.com/v1.mp4. write also
        // works after serve, changing a file the server reads, as the fetch test does.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void network(int transport) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        // The capabilities are attached to the currently active network, so the app sees that
        // transport, for example TRANSPORT_CELLULAR with no Wi-Fi.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polling gives up after 30 seconds of real time by failing the assertion.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the main looper by 50 ms of simulated time and sleeps 50 ms of
            // real time, so both posted UI work and background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private Intent download(boolean wifiOnly, String subreddit) {
        return new Intent(context, DownloadService.class).setAction("Download")
                .putExtra("wifi_only", wifiOnly).putExtra("subreddit", subreddit);
    }

    private DownloadService runService(Intent intent) throws InterruptedException {
        // startCommand(0, 1) delivers the intent with flags 0 and startId 1.
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        // Returns only after the service has called stopSelf, so its work and notices are
        // finished.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    private ShadowNotificationManager notices() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(Notification n, String key) {
        // A missing notification gives null; a missing key gives the text "null", because
        // String.valueOf turns the null CharSequence into "null".
        return n == null ? null : String.valueOf(n.extras.getCharSequence(key));
    }

    private static int icon(RecyclerView list, int row) {
        ImageView type = (ImageView) list.getChildAt(row).findViewById(R.id.post_type);
        // getCreatedFromResId returns the drawable's resource id, which is compared with the
        // R.drawable post-type constants.
        return shadowOf(type.getDrawable()).getCreatedFromResId();
    }

    /** Pulls down the shown SurferFragment page, as the user's swipe does. */
    private static SurferFragment swipe(SurferActivity activity) throws Exception {
        SurferFragment page = null;
        // If several SurferFragments are attached, the last one in the list is used.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof SurferFragment)
                page = (SurferFragment) f;
        SwipeRefreshLayout refresher = (SwipeRefreshLayout) page.getView().findViewById(R.id.frag_surfer_refresher);
        // The private listener is read by reflection and called directly, which has the same
        // effect as a swipe without simulating touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher)).onRefresh();
        return page;
    }

    /** With confirmation 1 and no Wi-Fi the swipe asks first; "Proceed" starts it without waiting for Wi-Fi. */
    @Test
    public void swipeWithoutWifiAsksBeforeDownloading() throws Exception {
        serve();
        // Download confirmation is set to "1" so that the swipe shows the No Wi-Fi dialog instead
        // of starting at once.
        prefs.edit().putString("pref_dl_confirmation", "1").commit();
        saveSubreddits("pics");
        // Only cellular is active, so the app sees no Wi-Fi.
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        ActivityController<SurferActivity> controller = Robolectric.buildActivity(SurferActivity.class).setup();
        swipe(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        // No service may start before the dialog is answered.
        assertNull(shadowOf(controller.get()).getNextStartedService());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Wi-Fi", shadowOf(dialog).getTitle().toString());
        // The positive button is the dialog's "Proceed".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(controller.get()).getNextStartedService();
        // The default is true, so reading false proves the extra was set explicitly to false.
        assertFalse(started.getBooleanExtra("wifi_only", true));
        // The expected value is AppSettings' first entry, the form that the download intent
        // carries.
        assertEquals(AppSettings.getInstance().subreddits.get(0), started.getStringExtra("subreddit"));
        controller.pause().stop().destroy();
    }

    /** A swipe downloads the subreddit and its media; the page then lists the cached posts. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void swipeDownloadsSubredditAndPageListsIt() throws Exception {
        // Four posts are served: an imgur album, a picture with one comment, a self post and a
        // .gifv clip. Also served are the album's API answer with four ids and the body of every
        // media file.
        serve("posts/1.json", "{\"subreddit\":\"pics\",\"title\":\"An album\",\"url\":\"https://imgur.com/a/alb\"}",
                "posts/2.json", "{\"subreddit\":\"pics\",\"title\":\"A picture\",\"url\":\"https://i.redd.it/p1.jpg\","
                        + "\"comments\":[{\"body\":\"nice one\"}]}",
                "posts/3.json", "{\"subreddit\":\"pics\",\"title\":\"Some text\",\"selftext\":\"hello\"}",
                "posts/4.json", "{\"subreddit\":\"pics\",\"title\":\"A clip\",\"url\":\"https://i.imgur.com/v1.gifv\"}",
                "imgur/albums/alb.json", "[\"i1\",\"i2\",\"i3\",\"i4\"]", "media/i.imgur.com/v1.mp4", "V1",
                "media/i.redd.it/p1.jpg", "P1", "media/i.imgur.com/i1.jpg", "I1", "media/i.imgur.com/i2.jpg", "I2",
                "media/i.imgur.com/i3.jpg", "I3", "media/i.imgur.com/i4.jpg", "I4");
        // Confirmation "0" lets the swipe start the service without a dialog. With pref_get_albums
        // set to "2", the asserts below expect "Showing the first 2 out of 4" and i3 as the only
        // picture left uncached.
        prefs.edit().putString("pref_dl_confirmation", "0").putString("pref_get_albums", "2").commit();
        saveSubreddits("pics");
        ActivityController<SurferActivity> controller = Robolectric.buildActivity(SurferActivity.class).setup();
        SurferActivity activity = controller.get();
        SurferFragment page = swipe(activity);
        // The swipe started the service on the activity, and it is taken from there and run.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals("Download", started.getAction());
        DownloadService service = runService(started);

        assertEquals("Download completed.", text(notices().getNotification(0), Notification.EXTRA_TEXT));
        // One subreddit with four posts adds 1 to a_dl_subs and 4 to a_dl_posts.
        assertEquals(1, prefs.getLong("a_dl_subs", 0));
        assertEquals(4, prefs.getLong("a_dl_posts", 0));

        // The listing is cached under its url with limit=20.
        assertNotNull(WebFetcher.getCached("https://www.reddit.com/r/pics/.json?limit=20"));
        assertNotNull(WebFetcher.getCachedFileName("https://i.redd.it/p1.jpg"));
        for (String kept : new String[]{"i1", "i2", "i4"})
            assertNotNull(kept, WebFetcher.getCachedFileName("https://i.imgur.com/" + kept + ".jpg"));
        // Only i3 is missing from the cache.
        assertNull(WebFetcher.getCachedFileName("https://i.imgur.com/i3.jpg"));

        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.frag_surfer_recycler_view);
        TextView status = (TextView) page.getView().findViewById(R.id.frag_surfer_text);
        // the page reloads with new posts (FragmentTicker): the album's type is known once its imgur answer is cached
        waitFor(() -> list.getChildCount() == 4 && icon(list, 0) == R.drawable.post_album
                && status.getText().toString().startsWith("Last updated: "));
        // The list order follows posts/1 to posts/4, as the icons checked by row show.
        List<Post> posts = SurferFragment.getPosts(page);
        for (Post post : posts)
            assertTrue(post.hasPostContentCached());
        // Entry 1 is the picture post; its comments answer was cached with the body "nice one".
        assertTrue(WebFetcher.getCached(posts.get(1).getCommentsUrl()).contains("nice one"));
        assertTrue(posts.get(0).getMedia().getHtml().contains("Showing the first 2 out of 4"));
        assertEquals(R.drawable.post_image, icon(list, 1));
        assertEquals(R.drawable.post_text, icon(list, 2));
        // The .gifv clip shows the video icon, and its cached .mp4 gives a video file name.
        assertEquals(R.drawable.post_vid, icon(list, 3));
        assertNotNull(posts.get(3).getMedia().getVideoFileName());
        controller.pause().stop().destroy();
    }

    /** The opted-in list leaves out the sync-1 entry, all subreddits take it; a done notice obeys setting 1. */
    @Test
    public void optedInLeavesOutSync1EntryAndAllTakesIt() throws Exception {
        serve("posts/1.json", "{\"subreddit\":\"a\",\"title\":\"A\"}");
        // Two entries in the stored form: a with sync{0} and b with sync{1}. pref_dl_notification
        // "1" is the setting under which no done notice is expected.
        prefs.edit().putString("saved_subreddits", "#3>a<sub{a}sort{0}limit{1}sync{0}comment{1}uid{1}url{"
                + "https://www.reddit.com/r/a/.json?limit=20>b<sub{b}sort{0}limit{1}sync{1}comment{1}uid{2}url{"
                + "https://www.reddit.com/r/b/.json?limit=20>").putString("pref_dl_notification", "1").commit();
        // Wi-Fi is active, so a wifi_only download starts without waiting.
        network(NetworkCapabilities.TRANSPORT_WIFI);
        // Settings are loaded from these prefs before the service reads them.
        AppSettings.getInstance(context);

        // The opt-in key downloads only a.
        runService(download(true, "#sr_opt_in_sr"));
        assertTrue(server.requests().contains("www.reddit.com/r/a/.json?limit=20"));
        assertFalse(server.requests().toString().contains("/r/b/"));
        assertEquals(1, prefs.getLong("a_dl_subs", 0));
        // No done notice appears under id 0.
        assertNull(notices().getNotification(0));

        runService(download(true, "#sr_all_sr"));
        assertTrue(server.requests().contains("www.reddit.com/r/b/.json?limit=20"));
        // The counter adds up across runs: 1 from the opt-in run plus 2 from this run makes 3.
        assertEquals(3, prefs.getLong("a_dl_subs", 0));
    }

    /** With the data guard on and only mobile data nothing is fetched and the guard notice comes. */
    @Test
    public void dataGuardOnMobileFetchesNothing() throws Exception {
        serve("posts/1.json", "{\"subreddit\":\"pics\",\"title\":\"A\"}");
        // With the data guard on and only cellular active, transfers must be blocked.
        prefs.edit().putBoolean("pref_data_guard", true).commit();
        saveSubreddits("pics");
        network(NetworkCapabilities.TRANSPORT_CELLULAR);

        // wifi_only is false, so only the guard can stop the fetch.
        runService(download(false, (String) AppSettings.getInstance(context).subreddits.get(0)));
        // The guard notice may come after the service stops, so its title is polled.
        waitFor(() -> "Data Guard is on".equals(text(notices().getNotification(0), Notification.EXTRA_TITLE)));
        // No request reached the server.
        assertTrue(server.requests().isEmpty());
    }

    /** The Cancel action of the notification stops a download that waits for Wi-Fi; no notice follows. */
    @Test
    public void cancelStopsWaitingDownload() throws Exception {
        // No serve call here; the service never gets as far as fetching.
        saveSubreddits("pics");
        // Cellular plus wifi_only true makes the service wait for Wi-Fi.
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        // The service is built directly instead of through runService, because it does not stop on
        // its own while it waits.
        DownloadService service = Robolectric.buildService(DownloadService.class,
                download(true, "#sr_all_sr")).create().startCommand(0, 1).get();
        // Polls the notification under id 6001234, read as fg below, until its text says it is
        // waiting for Wi-Fi.
        waitFor(() -> text(notices().getNotification(6001234), Notification.EXTRA_TEXT).startsWith("No wi-fi"));

        Notification fg = notices().getNotification(6001234);
        assertEquals("Cancel", fg.actions[0].title.toString());
        // The Cancel action's PendingIntent is unwrapped into the intent it would send.
        Intent stop = shadowOf(fg.actions[0].actionIntent).getSavedIntent();
        // Delivered as a second start command with startId 2, as the notification action would
        // deliver it.
        service.onStartCommand(stop, 0, 2);
        // The text changes at once, before the service has finished stopping.
        assertEquals("Canceling...", text(notices().getNotification(6001234), Notification.EXTRA_TEXT));
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // The waiting notification is removed, and no done notice replaces it.
        assertNull(notices().getNotification(6001234));
        assertNull(notices().getNotification(0));
        // With nothing left in activeDownloads, isDownloading(null) reports false.
        assertFalse(DownloadService.isDownloading(null));
    }

    /** WebFetcher: the cache answers unless refresh; a failed request falls back to the cache, else null. */
    @Test
    public void fetchUsesCacheRefreshesAndFallsBack() throws Exception {
        serve("posts/1.json", "{\"subreddit\":\"x\",\"title\":\"one\"}");
        AppSettings.getInstance(context);
        String url = "https://www.reddit.com/r/x/.json";

        // The first fetch goes to the server and caches the answer.
        String first = WebFetcher.fetch(url, false);
        assertTrue(first.contains("\"one\""));
        // The served file changes, but the cache still holds "one".
        write("posts/1.json", "{\"subreddit\":\"x\",\"title\":\"two\"}");
        // Without refresh, the cached copy comes back unchanged.
        assertEquals(first, WebFetcher.fetch(url, false));
        // Only one request was made, which shows the second fetch never went out.
        assertEquals(1, server.requests().size());
        // refresh forces a request, and the new answer also replaces the cached copy.
        assertTrue(WebFetcher.fetch(url, true).contains("\"two\""));
        // A file that is not served gives a non-2xx answer, so the result is null and nothing is
        // cached.
        assertNull(WebFetcher.getBinaryContent("https://i.redd.it/missing.jpg"));
        // A url that was never cached and gets no 2xx answer gives null.
        assertNull(WebFetcher.fetch("https://www.reddit.com/r/x/comments/nope/.json", true));

        server.close();
        // server is set to null so stopAll does not close it a second time.
        server = null;
        // With the server gone, the request fails and the copy "two" cached by the refresh is
        // returned.
        assertTrue(WebFetcher.fetch(url, true).contains("\"two\""));
        // A url that was never cached has nothing to fall back on, so the result is null.
        assertNull(WebFetcher.fetch("https://www.reddit.com/r/y/.json", true));
    }
}
