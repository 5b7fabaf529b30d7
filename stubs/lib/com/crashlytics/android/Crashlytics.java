// Stand-in for Crashlytics (com.crashlytics.android), which no registry here serves.
// Only the members the app calls: log and logException write to logcat (android.util.Log); nothing is sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
