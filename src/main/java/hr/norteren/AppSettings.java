/*
 * Holds the app's user preferences, usage counters and saved subreddit list in one process-wide
 * instance backed by the default SharedPreferences. getInstance(Context) must run first: it
 * creates the instance, loads every preference, parses the stored subreddit list and initialises
 * analytics. After that, the no-argument getInstance returns the same object. Setters and addStat
 * change a field and then persist it with an asynchronous apply(), so the in-memory values are
 * what the rest of the app reads.
 */
package hr.norteren;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import java.io.File;
import java.util.ArrayList;

public final class AppSettings
{
    /**
     * Written only inside getInstance(Context) under the class lock; the no-argument getInstance
     * reads it without locking.
     */
    private static AppSettings instance;
    /**
     * The application context from the first getInstance call, used for all preference, network
     * and resource lookups.
     */
    private Context appContext;

    public String themeName;
    public boolean shortTapEnabled;
    public boolean collapseAnimation;
    public int textSizeOffset;          // user configured, subdivides into 'text sizes' offsets bellow
    public boolean fetchPicsEnabled;
    public String albumsLimit;
    public boolean gifCompat;
    public String clearOldDays;
    public String warnSizeBytes;
    public String cacheDir;
    public boolean videoMute;
    public boolean sortByTop;
    public boolean hideNsfw;
    public boolean dataGuard;
    public int dlConfirmation;
    public int dlNotification;
    public boolean dlIncludeAll;

    public float subtitleTextSize;      // computed (sp)
    public float titleTextSize;         // computed (sp)
    public float largeTextSize;         // computed (sp)

    /**
     * In-memory mirrors of the preference keys a_dl_subs, a_dl_posts, a_vw_posts and a_vw_ads;
     * lastAdHash is the stored check value for adsWatched.
     */
    long dlSubsCount = 0;
    long dlPostsCount = 0;
    public long viewedPostsCount = 0;
    int adsWatched = 0;
    String lastAdHash;

    /** List of saved subreddits for quick access via manager. */
    public ArrayList subreddits = new ArrayList<String>();
    /** Currently selected subreddit. */
    public String currentSubreddit = "";

    /**
     * getInstance only calls this while instance is null, so the exception fires only on a second
     * construction.
     */
    private AppSettings() {
        if (instance != null)
            throw new RuntimeException("Invoking constructor of a singleton.");
    }

    /** Returns the (self) single instance of the settings, creating and loading it on first call. */
    public static AppSettings getInstance(Context context)
    {
        // The class lock keeps two threads' first calls from each building and loading a separate
        // instance.
        synchronized(AppSettings.class)
        {
            if (instance == null)
            {
                instance = new AppSettings();
                // This must be set before loadPreferences, which reads every preference through
                // appContext.
                instance.appContext = context.getApplicationContext();
                instance.loadPreferences();

                // finally load active subreddits (only if not loaded already)
                AppSettings settings = instance;
                // The default is a semicolon list, so a first run takes the legacy branch below
                // and is saved back in the #3 format.
                String input = PreferenceManager
                        .getDefaultSharedPreferences(settings.appContext)
                        .getString("saved_subreddits", "Front Page;AskReddit;Pics;AskScience+ExplainLikeImFive;NorteRen");

                settings.subreddits.clear();

                // In the #3 format, entries are separated by '>' and kept verbatim only if they
                // contain both '<' and '{'. For example, "#3>a<{b}>c>" yields the single entry
                // "a<{b}"; the trailing '>' leaves no empty element, because split drops trailing
                // empties.
                if (input.startsWith("#3>"))
                {
                    for (String subreddit : input.substring(3).split(">"))
                        if (subreddit.contains("<"))
                            if (subreddit.contains("{"))    // v3 format {}
                                settings.subreddits.add(subreddit);
                }
                else if (input.startsWith("#2>"))
                {
                    // Each #2 entry containing '<' is converted with formatSub(..., 2); the list
                    // is not saved here, so the stored string stays in #2 form until
                    // saveSubreddits runs.
                    for (String subreddit : input.substring(3).split(">"))
                        if (subreddit.contains("<"))
                            settings.subreddits.add(SubredditFormat.formatSub(subreddit, 2));
                }
                else
                {
                    // For the legacy list, "Front Page;Pics" becomes two entries converted as
                    // version 1 and is rewritten at once as "#3>…>…>".
                    for (String subreddit : input.split(";"))
                        settings.subreddits.add(SubredditFormat.formatSub(subreddit, 1));
                    settings.saveSubreddits();
                }

                // When nothing survives parsing, for example a #3 string with no valid entry, a
                // single Front Page entry is added and persisted.
                if (settings.subreddits.size() == 0)
                {
                    settings.subreddits.add(SubredditFormat.formatSub("Front Page", 1));
                    settings.saveSubreddits();
                }

                // Runs only on the call that creates the instance.
                AnalyticsLogger.init(context);
            }
            return instance;
        }
    }

    /** Returns the (self) single instance of the settings.
     * You must have invoked getInstance(Context) once before. */
    public static AppSettings getInstance()
    {
        if (instance != null)
            return instance;
        else
            throw new RuntimeException("Invoking getInstance() without context.");
    }

    public final Context getContext() { return appContext; }

    public synchronized void addStat(int logId)
    {
        addStat(logId, 1);
    }

    /**
     * Both overloads lock the instance, so the counter read-modify-write and its write-back cannot
     * interleave between threads.
     */
    public synchronized void addStat(int logId, int logValue)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();

        // logId is a StatType value indexed from 1. Unmapped ids read 0 and hit default, which
        // writes nothing. Ids out of the array's range throw.
        switch (StatTypeMap.switchMap[logId - 1])
        {
            case 1: // subreddits downloaded
                dlSubsCount = dlSubsCount + logValue;
                editor.putLong("a_dl_subs", dlSubsCount);
                break;

            case 2: // posts downloaded
                dlPostsCount = dlPostsCount + logValue;
                editor.putLong("a_dl_posts", dlPostsCount);
                break;

            case 3: // posts viewed
                viewedPostsCount = viewedPostsCount + logValue;
                editor.putLong("a_vw_posts", viewedPostsCount);
                break;

            case 4: // ads viewed
                // The count advances only when the stored hash equals the hash of the current
                // count; logValue is ignored in this case. On a fresh install, adsWatched is 0 and
                // lastAdHash defaults to computeAdHash(0), so the counts match and it becomes 1.
                if (computeAdHash(adsWatched).equals(lastAdHash))
                {
                    adsWatched++;
                    AnalyticsLogger.logEvent("ads_watched_one");
                }
                else
                {
                    adsWatched = 1; // wrong hash detected, i.e. value was tempered with to skip ads
                    AnalyticsLogger.logEvent("ads_count_tempered");
                }

                // The hash is recomputed for the new count, so the next call can check it.
                lastAdHash = computeAdHash(adsWatched);

                editor.putInt("a_vw_ads", adsWatched);
                editor.putString("a_vw_hash", lastAdHash);
                break;

            default:
                break;
        }

        // When the default case runs, this applies an empty edit.
        editor.apply();
    }

    /**
     * Hashes the String.valueOf of the computed power with AppUtils.md5FileName and keeps the 16
     * characters at indexes 4 to 19; a null hash gives "".
     */
    private static String computeAdHash(int input)
    {
        String hash = AppUtils.md5FileName(String.valueOf(Math.pow(1.028, input % 9811)));
        return hash!= null ? hash.substring(4, 20) : "";
    }

    public synchronized void setCurrentSubreddit(String subreddit)
    {
        currentSubreddit = subreddit;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString("subreddit_current", currentSubreddit);
        editor.apply();
    }

    public synchronized void setTheme(String themeName)
    {
        this.themeName = themeName;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString("pref_theme", themeName);
        editor.apply();
    }

    /**
     * Flags are only ever set to true here; getFlag reports false for any name never set.
     */
    public final void setFlag(String name)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(name, true);
        editor.apply();
    }

    public final boolean getFlag(String name)
    {
        return PreferenceManager.getDefaultSharedPreferences(appContext)
                .getBoolean(name, false);
    }

    /**
     * Several list preferences are stored as strings and parsed with Integer.parseInt, so a
     * non-numeric stored value throws here.
     */
    final void loadPreferences()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        dlSubsCount = sp.getLong("a_dl_subs", 0);
        dlPostsCount = sp.getLong("a_dl_posts", 0);
        viewedPostsCount = sp.getLong("a_vw_posts", 0);
        adsWatched = sp.getInt("a_vw_ads", 0);
        // Defaulting to the hash of 0 matches the default count of 0, so an empty install passes
        // the check in addStat.
        lastAdHash = sp.getString("a_vw_hash", computeAdHash(0));

        currentSubreddit = sp.getString("subreddit_current", "");
        themeName = sp.getString("pref_theme", "hl");
        shortTapEnabled = sp.getBoolean("pref_short_tap", true);
        collapseAnimation = sp.getBoolean("pref_collapse_animation", true);
        textSizeOffset = Integer.parseInt(sp.getString("pref_text_size_offset", "0"));
        fetchPicsEnabled = sp.getBoolean("pref_get_pics", true);
        albumsLimit = sp.getString("pref_get_albums", "10");
        gifCompat = sp.getBoolean("pref_gif_compat", false);
        clearOldDays = sp.getString("pref_clear_old", "0");
        warnSizeBytes = sp.getString("pref_warn_size", "524288000");
        cacheDir = sp.getString("pref_cache_dir", "");
        videoMute = sp.getBoolean("pref_video_mute", true);
        sortByTop = sp.getBoolean("pref_sortby_top", false);
        hideNsfw = sp.getBoolean("pref_hide_NSFW", false);
        dataGuard = sp.getBoolean("pref_data_guard", false);
        dlConfirmation = Integer.parseInt(sp.getString("pref_dl_confirmation", "2"));
        dlNotification = Integer.parseInt(sp.getString("pref_dl_notification", "2"));
        dlIncludeAll = sp.getBoolean("pref_dl_include_all", true);

        // The offset shifts all three sizes equally; an offset of 2 gives 14, 16 and 18 sp.
        subtitleTextSize = 12 + textSizeOffset;
        titleTextSize = 14 + textSizeOffset;
        largeTextSize = 16 + textSizeOffset;

        // resolve cache dir and ensure it exists
        cacheDir = SettingsActivity.resolveCacheDir(appContext, cacheDir);
        // Creates the directory and any missing parents; the boolean result is not checked.
        new File(cacheDir).mkdirs();
        // Writes the resolved path back so the next load reads the resolved value instead of the
        // raw one.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("pref_cache_dir", cacheDir).apply();
    }

    /**
     * Entries are written verbatim in the #3 format, so [a, b] becomes "#3>a>b>". On reload, only
     * entries containing both '<' and '{' are kept.
     */
    final void saveSubreddits()
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();

        StringBuilder sb = new StringBuilder();
        sb.append("#3>");
        for (String subreddit : (ArrayList<String>) this.subreddits)
            sb.append(subreddit).append('>');

        editor.putString("saved_subreddits", sb.toString());
        editor.apply();
    }

    /** Returns true if guard allows current data transfers. */
    public final boolean isTransferAllowed()
    {
        // Transfers are refused only when dataGuard is on and AppUtils.getNetworkType returns 1;
        // any other case allows them.
        return !(dataGuard && AppUtils.getNetworkType(appContext) == 1);
    }

    /** Returns true if current connection is wi-fi type. */
    public final boolean isOnWifi()
    {
        return AppUtils.getNetworkType(appContext) == 2;
    }

    /** Returns commonly used padding in app. */
    public final int getSmallPadding()
    {
        // Converts 4 dp to pixels for the current display and rounds; at density 2.0 this gives 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, appContext.getResources().getDisplayMetrics()));
    }
}
