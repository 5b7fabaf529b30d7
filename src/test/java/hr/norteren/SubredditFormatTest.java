/*
 * Checks that stored subreddit lists in older formats are upgraded on load, and that
 * SubredditFormat.toBundle recovers every setting field. Each test writes a raw value into the
 * saved_subreddits preference, either through saveSubreddits or directly, and lets
 * AppSettings.getInstance parse it. It then flattens each entry's bundle with settingsOf and
 * compares the result with an expected pipe-joined string.
 */
package hr.norteren;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SubredditFormatTest extends AppTestBase {

    /**
     * Flattens the bundle into name|sub|sort|limit|sync|comment|url so one assertEquals covers
     * every field. The uid is only checked to be present, because the input does not fix its
     * value.
     */
    private static String settingsOf(String raw) {
        Bundle b = SubredditFormat.toBundle(raw);
        assertNotNull(b.getString("uid"));
        return b.getString("name") + "|" + b.getString("sub") + "|" + b.getString("sort") + "|" + b.getString("limit")
                + "|" + b.getString("sync") + "|" + b.getString("comment") + "|" + b.getString("url");
    }

    /** The old ';' list is upgraded and saved again in the "#3>" form. */
    @Test
    public void upgradesSemicolonList() {
        saveSubreddits("Front Page;pics");
        ArrayList subs = AppSettings.getInstance(context).subreddits;
        // A plain ';' entry gets the defaults: sort 0, limit bucket 1, sync 0 and comment 1. It is
        // also given a URL with limit=20, which for the front page has no /r/ part.
        assertEquals("Front Page|Front Page|0|1|0|1|https://www.reddit.com/.json?limit=20", settingsOf((String) subs.get(0)));
        assertEquals("pics|pics|0|1|0|1|https://www.reddit.com/r/pics/.json?limit=20", settingsOf((String) subs.get(1)));
        // The written value is the "#3>" marker followed by each parsed entry closed with '>', so
        // the upgrade saves back exactly what subs holds.
        assertEquals("#3>" + subs.get(0) + ">" + subs.get(1) + ">", prefs.getString("saved_subreddits", ""));
    }

    /** "#2>" entries: sort from the path, limit buckets, sync off for top of week; only sync 0 is opted in. */
    @Test
    public void upgradesVersionTwoEntries() {
        prefs.edit().putString("saved_subreddits", "#2>"
                + "n<https://www.reddit.com/r/x/new/.json?limit=9>"
                + "r<https://www.reddit.com/r/y/rising/.json?limit=40>"
                + "c<https://www.reddit.com/r/z/controversial/.json?limit=41>"
                + "w<https://www.reddit.com/r/aww/top/.json?t=week&limit=76>").commit();
        ArrayList subs = AppSettings.getInstance(context).subreddits;
        // The sort index comes from the path segment: new gives 1, rising 2, controversial 3 and
        // top 5. The limit bucket grows with the number: 9 gives 0, 40 gives 1, 41 gives 2 and 76
        // gives 3.
        assertEquals("n|x|1|0|0|1|https://www.reddit.com/r/x/new/.json?limit=9", settingsOf((String) subs.get(0)));
        assertEquals("r|y|2|1|0|1|https://www.reddit.com/r/y/rising/.json?limit=40", settingsOf((String) subs.get(1)));
        assertEquals("c|z|3|2|0|1|https://www.reddit.com/r/z/controversial/.json?limit=41", settingsOf((String) subs.get(2)));
        assertEquals("w|aww|5|3|1|1|https://www.reddit.com/r/aww/top/.json?t=week&limit=76", settingsOf((String) subs.get(3)));
        // Only the top-of-week entry has sync 1, so three of the four entries remain.
        ArrayList optedIn = SubredditFormat.filterSyncedSubs(subs);
        assertEquals(3, optedIn.size());
        assertTrue(!optedIn.contains(subs.get(3)));
    }

    /** toBundle rebuilds a broken entry from its name and URL, and keeps a URL that holds a brace whole. */
    @Test(timeout = 20000)
    public void toBundleRepairsBrokenEntry() {
        // Makes sure the AppSettings instance exists before toBundle is called directly.
        AppSettings.getInstance(context);
        // The text 'sortBROKEN}' breaks the field pattern, so the entry is rebuilt. Its sort 1
        // comes from the /new/ segment of its URL, and the other fields fall back to their
        // defaults.
        assertEquals("x|x|1|1|0|1|https://www.reddit.com/r/x/new/.json?limit=20",
                settingsOf("x<sub{x}sortBROKEN}url{https://www.reddit.com/r/x/new/.json?limit=20"));
        // Here uid comes before url, and the '}' inside the query string has to stay part of the
        // URL rather than end the field.
        assertEquals("x|x|0|1|0|1|https://www.reddit.com/r/x/.json?q=}a",
                settingsOf("x<sub{x}sort{0}limit{1}sync{0}comment{1}uid{7}url{https://www.reddit.com/r/x/.json?q=}a"));
    }
}
