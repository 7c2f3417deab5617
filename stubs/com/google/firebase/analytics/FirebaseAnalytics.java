// Plain stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not
// served here. Only the members the app calls; logged events are kept in memory and written to
// the log, so a run can see them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private final List<Pair<String, Bundle>> mLoggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        mLoggedEvents.add(new Pair<>(name, params));
        Log.i(TAG, "logEvent " + name + " " + params);
    }
}
