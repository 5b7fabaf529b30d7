/*
 * Base class for the Robolectric tests. Before each test it clears the AppSettings singleton by
 * reflection and points pref_cache_dir at a new temporary folder. It then starts an empty
 * RedditStandin with redirectHosts, which is closed after the test. Subclasses use context, prefs
 * and cacheDir.
 */
package hr.norteren;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.RedditStandin;

/**
 * Shared set-up of the app's Robolectric tests: the settings singleton is loaded anew for each test, and the
 * cache folder is one of the test's own. The app's hosts go to an empty stand-in server unless a test starts its own,
 * so no test reaches the network.
 */
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Context context;
    protected SharedPreferences prefs;
    protected String cacheDir;
    private RedditStandin emptyStandin;

    @Before
    public void resetApp() throws Exception {
        // The private static "instance" field is set to null, so the next getInstance builds the
        // settings again from this test's preferences.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The trailing "/" matches the form resolveCacheDir returns, because cacheDir is joined
        // directly with file names.
        cacheDir = tmp.newFolder("cache").getPath() + "/";
        // commit writes the value synchronously, before any test code calls
        // AppSettings.getInstance.
        prefs.edit().putString("pref_cache_dir", cacheDir).commit();
        // The server is started over its own empty folder, so any host lookup without a served
        // file finds nothing.
        emptyStandin = RedditStandin.start(tmp.newFolder("empty-standin")).redirectHosts();
    }

    @After
    public void closeStandin() {
        emptyStandin.close();
    }

    /** Saves the subreddit list in the old ';' form, as a first run of an older version left it. */
    protected void saveSubreddits(String oldList) {
        // The old list goes in as raw text, and converting it is left to AppSettings.
        prefs.edit().putString("saved_subreddits", oldList).commit();
    }
}
