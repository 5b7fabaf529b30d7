/*
 * Downloads one subreddit on its own thread: it loads the post list, then fetches each post's
 * content and comments. It shares state with DownloadService through the static postCount and
 * activeDownloads, and reads the service's cancelRequested flag.
 */
package hr.norteren;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import hr.norteren.surfer.FragmentTicker;

import java.util.ArrayList;
import java.util.List;

/** A download thread for a single subreddit. */
final class DownloadThread extends Thread
{
    final DownloadService service;
    final String subreddit;

    DownloadThread(DownloadService service, String subreddit)
    {
        super();
        this.service = service;
        this.subreddit = subreddit;
    }

    @Override
    public void run()
    {
        try
        {
            Log.i("service", "start dl: " + subreddit);

            PostListLoader loader = new PostListLoader(subreddit);

            // load 'raw' post list and increment counter
            List<Post> postList = new ArrayList<>();
            // If loadPosts throws, neither counter nor stat is touched and the outer handler logs
            // the error.
            postList.addAll(loader.loadPosts(true));
            // The shared pending count rises by the whole list up front, and the finally below
            // lowers it once per post.
            DownloadService.postCount = DownloadService.postCount + postList.size();
            service.settings.addStat(StatType.POSTS_DOWNLOADED, postList.size());
            FragmentTicker.addSubreddit(subreddit);

            // go through each post; the counter is decremented for every post, also when cancelled
            for (Post post : postList)
            {
                try
                {
                    // Once cancel is requested, the remaining posts are skipped but still pass
                    // through the finally, so postCount returns to its starting value.
                    if (service.cancelRequested)
                        continue;

                    // content
                    Log.i("service", "dl content from: " + subreddit);
                    // Each download is tried at most twice. The logged result is 1 for first-try
                    // success, 2 for success on retry and 0 when both fail; comments follow the
                    // same pattern.
                    if (post.downloadContent())
                        AnalyticsLogger.logDownloadAttempt(false, 1);
                    else if (post.downloadContent())
                        AnalyticsLogger.logDownloadAttempt(false, 2);
                    else
                        AnalyticsLogger.logDownloadAttempt(false, 0);

                    // comments
                    Log.i("service", "dl comments from: " + subreddit);
                    if (post.downloadComments())
                        AnalyticsLogger.logDownloadAttempt(true, 1);
                    else if (post.downloadComments())
                        AnalyticsLogger.logDownloadAttempt(true, 2);
                    else
                        AnalyticsLogger.logDownloadAttempt(true, 0);
                }
                catch (Exception e)
                {
                    Crashlytics.logException(e);
                }
                finally
                {
                    // Runs for success, failure and skipped posts alike.
                    DownloadService.postCount--;
                }
            }
        }
        catch (Exception ex)
        {
            Crashlytics.logException(ex);
            Log.e("service", "dl error in " + subreddit + "\n" + ex.toString());
        }
        finally
        {
            // Runs on success and on failure, so the subreddit never stays in activeDownloads after the
            // thread ends.
            DownloadService.activeDownloads.remove(subreddit);

            Log.i("service", "finished dl: " + subreddit);
        }
    }
}
