/*
 * Builds the preference screen and attaches the click and change listeners. When the screen closes
 * for good, it reloads AppSettings and logs every "pref_" setting as a string. The theme store
 * result re-creates the screen so a new theme shows. resolveCacheDir turns a configured cache
 * folder, or an empty one, into an existing path that ends with a separator.
 */
package hr.norteren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Map;

/**
 * The settings screen over the default SharedPreferences (res/xml/preferences.xml). AppSettings
 * reloads them when the screen closes; the callers recreate themselves on its result.
 */
public class SettingsActivity extends PreferenceActivity {

    AppSettings appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The settings singleton is fetched first; it supplies the cache-dir summary below and is
        // reloaded in onPause.
        appSettings = AppSettings.getInstance(this);
        // The theme is applied before super.onCreate, because Android takes the activity's theme
        // into account when it builds the views.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        findPreference("open_theme_store").setOnPreferenceClickListener(new OpenThemeStoreListener(this));
        Preference storePage = findPreference("open_play_store");
        storePage.setOnPreferenceClickListener(new OpenPlayStoreListener(this, storePage));
        Preference deleteCache = findPreference("delete_cache");
        deleteCache.setOnPreferenceClickListener(new DeleteCacheClickListener(this, deleteCache));
        Preference cacheDir = findPreference("pref_cache_dir");
        // The summary shows the folder currently in use, which may be the resolved default rather
        // than the raw preference value.
        cacheDir.setSummary(appSettings.cacheDir);
        cacheDir.setOnPreferenceChangeListener(new DirectoryChangeListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The theme store (request code 10004) may have changed the theme.
        if (requestCode == 10004)
            recreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing separates a real close from a pause behind another activity, such as the
        // theme store, so the reload and the log happen only once, when the screen is left.
        if (isFinishing()) {
            appSettings.loadPreferences();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            Bundle extras = new Bundle();
            // Every value type is turned into text with String.valueOf, so a boolean true is
            // logged as "true". Keys without the prefix, such as "saved_subreddits", are left out.
            for (Map.Entry<String, ?> entry : sp.getAll().entrySet())
                if (entry.getKey().startsWith("pref_"))
                    extras.putString(entry.getKey(), String.valueOf(entry.getValue()));
            AnalyticsLogger.logSettings(extras);
        }
    }

    /**
     * An empty dir gives the default folder on external storage (under the app's files folder when
     * it is not mounted). The result ends with a separator and the folder is created.
     */
    public static String resolveCacheDir(Context context, String dir) {
        // With an empty setting and external storage mounted, the result is the storage root
        // followed by /Android/data/reddit.offline/cache/. When storage is not mounted, that path
        // is placed under getFilesDir() instead.
        if (dir.equals("")) {
            dir = "/Android/data/reddit.offline/cache/";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                dir = Environment.getExternalStorageDirectory() + dir;
            else
                dir = context.getFilesDir() + dir;
        }
        // "/sdcard/x" becomes "/sdcard/x/", so callers can append file names directly, as
        // WebFetcher does with cacheDir + ".nomedia".
        if (!dir.endsWith(File.separator))
            dir = dir + File.separator;
        // The result of mkdirs is not checked; a folder that already exists is returned as it is.
        new File(dir).mkdirs();
        return dir;
    }
}
