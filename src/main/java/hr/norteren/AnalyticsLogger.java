/*
 * Sends app analytics events to Firebase through one shared static FirebaseAnalytics instance.
 * Each public method builds a Bundle of parameters, often deriving the item name through
 * SubredditFormat.getSubName, and hands it to sendEvent. init must run before events reach
 * Firebase; until then sendEvent writes only the event name to Logcat under the tag FirebaseMock,
 * and the parameters are dropped.
 */
package hr.norteren;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsLogger {
    /**
     * Null until init runs; only init assigns it, and init skips the lookup once it is set.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    public static void init(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    /**
     * Post views and subreddit views share the VIEW_ITEM event and differ only in ITEM_CATEGORY,
     * view_post versus view_subreddit.
     */
    public static void logViewPost(String url) {
        String id = SubredditFormat.getSubName(url);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, id);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "view_post");
        sendEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }

    public static void logViewSubreddit(String url) {
        String id = SubredditFormat.getSubName(url);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, id);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "view_subreddit");
        sendEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }

    public static void logAddToWishlist(String inputSubName) {
        String id = SubredditFormat.getSubName(inputSubName);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, id);
        sendEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, params);
    }

    public static void logAppBarClick(String id) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app_bar_click");
        sendEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    public static void logManagerClick(String id) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "manager_ui_click");
        sendEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * The caller's bundle is sent as it is, under the custom event name settings.
     */
    public static void logSettings(Bundle extras) {
        sendEvent("settings", extras);
    }

    public static void logScheduledDownloads(String syncHours) {
        Bundle params = new Bundle();
        // Sends the count of non-zero characters, e.g. "10110" sends "3". A null syncHours throws.
        params.putString("selections", String.valueOf(syncHours.replace("0", "").length()));
        sendEvent("scheduled_downloads", params);
    }

    public static void logDownloadConfirmation(String subreddit, boolean isWifi, boolean accepted) {
        String label = "";
        // Either special name counts as all subreddits. Example: #sr_all_sr, not on wifi and
        // accepted, gives the label all_data_yes.
        if (subreddit.equals("#sr_opt_in_sr") || subreddit.equals("#sr_all_sr")) {
            label += "all_";
        } else {
            label += "single_";
        }
        label += isWifi ? "wifi_" : "data_";
        label += accepted ? "yes" : "no";
        Bundle params = new Bundle();
        params.putString("result", label);
        sendEvent("download_confirmation", params);
    }

    public static void logDownloadAttempt(boolean isComments, int remainingFiles) {
        Bundle params = new Bundle();
        // Example: comments with 5 remaining files give cmt_5; otherwise the prefix is bin_.
        params.putString("attempt", (isComments ? "cmt_" : "bin_") + remainingFiles);
        sendEvent("dl_post_attempt", params);
    }

    public static void logEvent(String eventName) {
        // The event carries no parameters.
        sendEvent(eventName, null);
    }

    private static void sendEvent(String eventName, Bundle extras) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, extras);
        } else {
            Log.i("FirebaseMock", eventName);
        }
    }
}
