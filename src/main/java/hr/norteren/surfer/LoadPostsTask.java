/*
 * Fetches one fragment's posts through PostCache, which loads them on a cache miss, then posts two
 * UI-thread tasks: UpdateListTask with the list and SetStatusTask with a status line. The status
 * is chosen in this order: a downloading notice while DownloadService works on this subreddit; a
 * pull-to-download prompt when more than five posts lack cached content; otherwise the cache
 * file's relative age, or a no-content message.
 */
package hr.norteren.surfer;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;

import hr.norteren.CacheFiles;
import hr.norteren.DownloadService;
import hr.norteren.Post;
import hr.norteren.R;
import hr.norteren.SubredditFormat;

import java.util.Iterator;
import java.util.List;

final class LoadPostsTask implements Runnable {
    final SurferFragment fragment;

    @Override
    public final void run() {
        // getPosts holds the cache lock for any load it starts, so this call can wait on another
        // thread's load.
        List posts = PostCache.instance.getPosts(SurferFragment.getSubreddit(this.fragment));
        FragmentActivity activity = this.fragment.getActivity();
        Runnable task;
        // getActivity returns null once the fragment is detached; the list update is then skipped,
        // but the status is still worked out.
        if (activity != null) {
            task = new UpdateListTask(this, posts);
            activity.runOnUiThread(task);
        }

        String text;
        if (DownloadService.isDownloading(SurferFragment.getSubreddit(this.fragment))) {
            Context context = this.fragment.getContext();
            // Without a context the text stays null, which SetStatusTask shows as an empty status.
            text = context != null ? context.getString(R.string.downloading_sr) : null;
        } else {
            text = null;
            // Count the posts that are not downloaded.
            int pullIntoCount = 0;
            Iterator iterator =
                posts.iterator();

            Object post;
            while(iterator.hasNext()) {
                post = iterator.next();
                if (!((Post)post).hasPostContentCached()) {
                    ++pullIntoCount;
                }
            }

            // Example: six posts without cached content give the pull prompt; five or fewer fall
            // through to the last-updated line.
            if (pullIntoCount > 5) {
                Context context = this.fragment.getContext();
                if (context != null) {
                    text = context.getString(R.string.download_sr_pull);
                }
            } else {
                long lastModified = CacheFiles.cacheLastModified(SubredditFormat.getSubUrl(SurferFragment.getSubreddit(this.fragment)));
                // A zero or negative time counts as no cache file, giving the no-content message.
                if (lastModified > 0L) {
                    // DateUtils reads lastModified as milliseconds since the epoch.
                    text = "Last updated: " + DateUtils.getRelativeTimeSpanString(lastModified);
                } else {
                    text = "No content downloaded.";
                }
            }
        }

        // The activity is fetched again because the fragment may have detached while the status
        // was being worked out.
        activity = this.fragment.getActivity();
        if (activity != null) {
            task = new SetStatusTask(this, text);
            activity.runOnUiThread(task);
        }

    }

    LoadPostsTask(SurferFragment fragment) {
        this.fragment = fragment;
    }
}
