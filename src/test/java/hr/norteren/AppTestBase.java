package hr.norteren;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Shared set-up of the app's Robolectric tests: the settings singleton is loaded anew for each test, and the
 * cache folder is one of the test's own.
 */
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Context context;
    protected SharedPreferences prefs;
    protected String cacheDir;

    @Before
    public void resetApp() throws Exception {
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        cacheDir = tmp.newFolder("cache").getPath() + "/";
        prefs.edit().putString("pref_cache_dir", cacheDir).commit();
    }

    /** Saves the subreddit list in the old ';' form, as a first run of an older version left it. */
    protected void saveSubreddits(String oldList) {
        prefs.edit().putString("saved_subreddits", oldList).commit();
    }
}
