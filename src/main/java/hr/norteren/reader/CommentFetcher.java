/*
 * Downloads a comment thread as JSON and flattens its tree into one list in depth-first order,
 * each comment before its replies, with depth counting nesting from 0. The list is cached under
 * the URL once parsing finishes; any failure is logged and keeps whatever was parsed so far.
 */
package hr.norteren.reader;

import hr.norteren.CacheFiles;
import hr.norteren.WebFetcher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommentFetcher {

    private String url;
    private String user;

    public CommentFetcher(String url, String user) {
        this.url = url;
        this.user = user;
    }

    private Comment parseComment(JSONObject commentJson, int depth) {
        Comment comment = new Comment();
        try {
            comment.bodyHtml = commentJson.getString("body_html");
            comment.author = commentJson.getString("author");
            // user is the post author (see CommentLoadRunnable), so this flags that author's
            // comments.
            comment.isOp = comment.author.equals(user);
            comment.scoreHidden = commentJson.getBoolean("score_hidden");
            comment.score = commentJson.getInt("score");
            comment.gilded = commentJson.getInt("gilded");
            // created_utc is read as a double and truncated to whole seconds.
            comment.createdUtc = (long) commentJson.getDouble("created_utc");
            comment.depth = depth;
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
        return comment;
    }

    private void parseComments(ArrayList commentList, JSONArray arr, int depth) throws JSONException {
        for (int i = 0; i < arr.length(); ++i) {
            // Only entries of kind t1 become comments; other kinds are skipped.
            if (arr.getJSONObject(i).optString("kind") != null && arr.getJSONObject(i).optString("kind").equals("t1")) {
                JSONObject child = arr.getJSONObject(i).getJSONObject("data");
                Comment c = this.parseComment(child, depth);
                if (c.author != null) {
                    commentList.add(c);
                    try {
                        // replies is an empty string when there are none; otherwise recurse into
                        // its listing one level deeper, so replies to a depth 0 comment get depth
                        // 1.
                        if (!child.get("replies").equals("")) {
                            this.parseComments(commentList, child.getJSONObject("replies").getJSONObject("data").getJSONArray("children"), depth + 1);
                        }
                    } catch (Exception e) {
                        com.crashlytics.android.Crashlytics.logException(e);
                    }
                }
            }
        }
    }

    public final ArrayList fetchComments() {
        ArrayList commentList = new ArrayList();

        try {
            String responseString = WebFetcher.fetch(this.url, false);
            // Element 1 of the response array holds the comment listing; its children start at
            // depth 0.
            this.parseComments(commentList, new JSONArray(responseString).getJSONObject(1).getJSONObject("data").getJSONArray("children"), 0);
            CacheFiles.saveComments(this.url, commentList);
        } catch (Exception exc) {
            com.crashlytics.android.Crashlytics.logException(exc);
        }
        return commentList;
    }
}
