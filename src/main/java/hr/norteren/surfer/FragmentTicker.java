package hr.norteren.surfer;

import hr.norteren.AppUtils;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

/***
Keeps track of all registered SurferFragments and of the subreddits whose
cached posts were invalidated.
*/
public final class FragmentTicker {
    public static final FragmentTicker instance = new FragmentTicker();

    private static final List fragments = new ArrayList();
    private static final List subreddits = new ArrayList();

    private FragmentTicker() {
    }

    /**
     * Returns the result of List.add, so the same fragment can be registered twice.
     */
    public static boolean registerFragment(SurferFragment frag) {
        return fragments.add(frag);
    }

    /**
     * Removes one occurrence and returns false if the fragment was not registered.
     */
    public static boolean unregisterFragment(SurferFragment frag) {
        return fragments.remove(frag);
    }

    /**
     * Calls reloadPosts on every registered fragment, passing doReload through unchanged.
     */
    public static void tickFragments(boolean doReload) {
        AppUtils.logInfo("tick, requested by DownloadService");
        for (SurferFragment frag : (List<SurferFragment>) CollectionsKt.toList(fragments)) {
            frag.reloadPosts(doReload);
        }

    }

    //Add and remove specific subreddits.
    public static void addSubreddit(String subreddit) {
        // Invalidating first means the next PostCache.getPosts for this subreddit reloads it.
        // Repeated names are appended again.
        PostCache cache = PostCache.instance;
        cache.invalidate(subreddit);
        subreddits.add(subreddit);
    }

    public static boolean removeSubreddit(String subreddit) {
        // Removes only the first matching entry.
        return subreddits.remove(subreddit);
    }
}
