/*
 * Fetches one listing page through WebFetcher and turns each child's data object into a Post. The
 * URL comes from SubredditFormat.getSubUrl at construction and doesn't change. after starts empty
 * and is overwritten on each load that parses the data object.
 */
package hr.norteren;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.crashlytics.android.Crashlytics;

public final class PostListLoader {
    public final List loadPosts(boolean refresh) {
        List posts = new ArrayList();
        String raw = WebFetcher.fetch(url, refresh);
        try {
            JSONObject data = new JSONObject(raw).getJSONObject("data");
            JSONArray postList = data.getJSONArray("children");
            // after is read before the posts, so it is updated even if a later post fails to
            // parse.
            after = data.getString("after");
            for (int i = 0; i < postList.length(); i++) {
                JSONObject postData = postList.getJSONObject(i).getJSONObject("data");
                Post post = new Post(postData.optString("title"),
                        postData.optString("author"),
                        postData.optLong("created_utc"),
                        postData.optString("domain"),
                        postData.optInt("score"),
                        postData.optBoolean("over_18"),
                        postData.optString("permalink"),
                        postData.optInt("num_comments"),
                        postData.optString("subreddit"),
                        postData.optString("link_flair_text"),
                        postData.optString("selftext_html"),
                        postData.optString("url"));
                // A post is dropped only when it is NSFW and hideNsfw is set.
                if (!post.isNsfw() || !AppSettings.getInstance().hideNsfw) {
                    posts.add(post);
                }
            }
        } catch (Exception e) {
            // Any failure ends the loop, but the posts added before it are still returned. At most
            // the first 200 characters of the response are logged.
            if (raw != null) {
                if (raw.length() > 200) {
                    Crashlytics.log("raw=" + raw.substring(0, 200));
                } else {
                    Crashlytics.log("raw=" + raw);
                }
            } else {
                Crashlytics.log("raw=null in posts Processor");
            }
            Crashlytics.logException(e);
        }
        return posts;
    }

    public PostListLoader(String subreddit) {
        this.subreddit = subreddit;
        this.after = "";
        url = SubredditFormat.getSubUrl(subreddit);
    }

    String subreddit, after, url;
}
