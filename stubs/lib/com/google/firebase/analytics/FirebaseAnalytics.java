// Stand-in for Firebase Analytics (com.google.firebase.analytics), which no registry here serves.
// Only the members the app calls: getInstance, logEvent (written to logcat via android.util.Log; nothing is
// sent) and the Param/Event names AnalyticsLogger uses, with the library's values.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored; the first call makes the one shared instance.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public final void logEvent(String name, Bundle params) {
        Log.i(TAG, name + (params != null ? " " + params : ""));
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String CONTENT_TYPE = "content_type";

        protected Param() {
        }
    }

    public static class Event {
        public static final String VIEW_ITEM = "view_item";
        public static final String ADD_TO_WISHLIST = "add_to_wishlist";
        public static final String SELECT_CONTENT = "select_content";

        protected Event() {
        }
    }
}
