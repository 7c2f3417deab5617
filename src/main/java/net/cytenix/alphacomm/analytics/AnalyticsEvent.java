package net.cytenix.alphacomm.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * An event for Firebase: a name and the parameters a subclass puts into mParams.
 */
public abstract class AnalyticsEvent {

    private final String mName;

    protected final Bundle mParams = new Bundle();

    protected AnalyticsEvent(String name) {
        mName = name;
    }

    public void trackEvent(FirebaseAnalytics firebaseAnalytics) {
        firebaseAnalytics.logEvent(mName, mParams);
    }
}
