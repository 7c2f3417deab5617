// Plain stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which is
// not served here. Only the members the app calls; what it is given is kept in memory and written
// to the log, so a run can see it.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics sInstance;

    private final List<String> mRecords = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public synchronized void recordException(Throwable throwable) {
        keep("exception " + throwable);
    }

    public synchronized void setCustomKey(String key, long value) {
        keep("key " + key + "=" + value);
    }

    public synchronized void log(String message) {
        keep("log " + message);
    }

    private void keep(String record) {
        mRecords.add(record);
        Log.i(TAG, record);
    }
}
