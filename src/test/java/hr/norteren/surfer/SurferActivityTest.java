/*
 * Tests SurferActivity's start and its page switching. The navigation drawer and ViewPager are
 * built from the subreddits saved in preferences, and the selected page is written back as
 * current. The second test writes a listing file into the cache under the name derived from each
 * subreddit's URL, registers the subreddits with FragmentTicker and ticks it. It then polls the
 * main looper until the page's list becomes visible.
 */
package hr.norteren.surfer;

import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import hr.norteren.AppSettings;
import hr.norteren.AppTestBase;
import hr.norteren.AppUtils;
import hr.norteren.R;
import hr.norteren.SubredditFormat;
import hr.norteren.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurferActivityTest extends AppTestBase {

    /** The drawer lists the saved subreddits above its entries, one page each, the saved one shown. */
    @Test
    public void startShowsSavedSubredditsAndCurrentOne() {
        // The current subreddit is set to the second saved entry, so the pager should open on
        // index 1.
        saveSubreddits("pics;AskReddit");
        AppSettings settings = AppSettings.getInstance(context);
        settings.setCurrentSubreddit((String) settings.subreddits.get(1));

        SurferActivity activity = Robolectric.buildActivity(SurferActivity.class).setup().get();

        // Subreddit entries come first, in saved order, followed by the fixed Manage, Settings and
        // Schedule entries.
        Menu menu = ((NavigationView) activity.findViewById(ViewIds.navigationViewId)).getMenu();
        assertEquals("pics", menu.getItem(0).getTitle().toString());
        assertEquals("AskReddit", menu.getItem(1).getTitle().toString());
        assertEquals("Manage", menu.getItem(2).getTitle().toString());
        assertEquals("Settings", menu.getItem(3).getTitle().toString());
        assertEquals("Schedule", menu.getItem(4).getTitle().toString());
        ViewPager pager = (ViewPager) activity.findViewById(ViewIds.surferPagerId);
        // The pager has one page per saved subreddit.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Start-up also requests permission to write external storage.
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * A swipe to another page saves it as current and checks its drawer entry; the page tells its cache time; a page
     * that found nothing shows its list once a download brings posts.
     */
    @Test
    public void switchingPageSavesCurrentAndShowsStatus() throws InterruptedException, IOException {
        saveSubreddits("pics;AskReddit");
        SurferActivity activity = Robolectric.buildActivity(SurferActivity.class).setup().get();

        ((ViewPager) activity.findViewById(ViewIds.surferPagerId)).setCurrentItem(1);

        AppSettings settings = AppSettings.getInstance();
        // The stored current subreddit is the whole saved entry string, not just its name.
        assertEquals(settings.subreddits.get(1), prefs.getString("subreddit_current", ""));
        assertTrue(((NavigationView) activity.findViewById(ViewIds.navigationViewId)).getMenu().getItem(1).isChecked());
        TextView status = (TextView) activity.findViewById(R.id.frag_surfer_text);
        // Polls up to 400 times at 50 ms, about 20 seconds, for the cache-time status. No listing
        // is cached yet, so the list itself stays invisible.
        for (int i = 0; i < 400 && !status.getText().toString().startsWith("Last updated: "); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(status.getText().toString().startsWith("Last updated: "));
        View list = activity.findViewById(R.id.frag_surfer_recycler_view);
        assertEquals(View.INVISIBLE, list.getVisibility());

        for (Object sr : settings.subreddits) {
            // Cache files are named with AppUtils.md5FileName of the subreddit URL, so this file
            // sits where a download would have saved it. Single quotes are swapped for double
            // quotes to make the text valid JSON.
            Files.write(new File(cacheDir, AppUtils.md5FileName(SubredditFormat.getSubUrl((String) sr))).toPath(), ("{'data':{'after':'x','children':[{'data':"
                    + "{'title':'Hello','author':'op','created_utc':1500000000,'domain':'self.pics','score':5,'num_comments':0,"
                    + "'permalink':'/r/pics/comments/1/','subreddit':'pics','url':'https://www.reddit.com/r/pics/comments/1/'}}]}}")
                    .replace('\'', '"').getBytes());
            // Registering every subreddit and then ticking is what makes the pages pick up the
            // files just written.
            FragmentTicker.addSubreddit((String) sr);
        }
        FragmentTicker.tickFragments(true);
        for (int i = 0; i < 400 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        // Once a post is loaded, the nothing-found message is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.frag_surfer_nothing_found).getVisibility());
    }
}
