/*
 * Process-wide cache of post lists, keyed by subreddit. getPosts serves a subreddit from the map
 * and loads it with PostListLoader on a miss. invalidate only queues a name; queued names are
 * evicted at the start of the next getPosts, so the following read of that subreddit reloads it.
 */
package hr.norteren.surfer;

import hr.norteren.PostListLoader;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PostCache {
    public static final PostCache instance = new PostCache();
    private static Map postsBySubreddit = (Map)(new LinkedHashMap());
    private static final List invalidated = (List)(new ArrayList());

    private PostCache() {
    }

    public final List getPosts(String sr) {
        synchronized(this) {
            // Drop the cached posts of invalidated subreddits first.
            List invalidatedCopy = CollectionsKt.toList((Iterable) invalidated);
            invalidated.clear();

            for (String s : (List<String>) invalidatedCopy) {
                postsBySubreddit.remove(s);
            }

            if (!postsBySubreddit.containsKey(sr)) {
                // The load runs inside the lock, so other callers wait until it finishes.
                List posts = new PostListLoader(sr).loadPosts(false);
                postsBySubreddit.put(sr, posts);
            }

            return (List) postsBySubreddit.get(sr);
        }
    }

    public static void invalidate(String subreddit) {
        // getPosts holds this lock while it copies and clears the list.
        synchronized(instance) {
            invalidated.add(subreddit);
        }
    }
}
