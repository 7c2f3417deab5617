/*
 * Adds push messaging and analytics to every activity that extends it. Each lifecycle callback is
 * forwarded to a PushConnector, and tracking calls go either to that connector as tags and
 * impressions or to Firebase Analytics as structured events. hasXtremePush, which checks whether
 * the build has a push key, guards every push call, and hasAnalytics guards the analytics calls.
 * Each forwarded call repeats its check, so the connector is used only after onCreate has created
 * it. onCreate must therefore run first; it also tags an app start with the launching intent's
 * data string.
 */
package net.cytenix.alphacomm.basic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import ie.imobile.extremepush.PushConnector;

import java.math.BigDecimal;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.analytics.AnalyticsEvent;
import net.cytenix.alphacomm.analytics.IAnalyticsTracker;

/**
 * Base activity class including XtremePush for location tracking.
 *
 */
public abstract class XtremePushActivity extends BaseActivity implements IAnalyticsTracker {

    /**
     * Created in onCreate only when hasXtremePush is true; every use below sits behind the same
     * check because otherwise the field is null.
     */
    private PushConnector mPushConnector;
    /**
     * Set in onCreate only when hasAnalytics is true; trackEvent(AnalyticsEvent) checks the same
     * method before handing the instance to the event.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private TextView mAnalyticsLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (hasAnalytics()) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }

        if (hasXtremePush()) {
            initXtremePush();
            // getDataString returns null when the launching intent has no data URI; the value is
            // passed to the tag unchanged.
            trackEvent("app_started", getIntent().getDataString());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (hasXtremePush()) {
            // Forwarded so the push library also sees intents delivered while the activity already
            // exists.
            mPushConnector.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (hasXtremePush()) {
            mPushConnector.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (hasXtremePush()) {
            mPushConnector.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasXtremePush()) {
            mPushConnector.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (hasXtremePush()) {
            mPushConnector.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (hasXtremePush()) {
            mPushConnector.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasXtremePush()) {
            mPushConnector.onDestroy(this);
        }
    }

    /* Xtreme push ******************************************************/

    private void initXtremePush() {

        // On Lollipop and later a notification icon is set by resource name; older versions get
        // the same builder settings without an icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPushConnector = new PushConnector.Builder(
                    BuildConfig.XTREME_PUSH_KEY,
                    BuildConfig.SENDER_ID)
                    .setEnableLocations(true)
                    .setEnableGeo(true)
                    .setEnableBeacons(true)
                    .setRequestPermissions(true)
                    .setEnableStartSession(true)
                    .setEnableLocationDialog(false)
                    .setLocationUpdateTimeout(30)
                    .setBeaconLocationBackgroundTimeout(5)
                    .setIcon("ic_notification_silhouette")
                    .create(XtremePushActivity.this);
        } else {
            mPushConnector = new PushConnector.Builder(
                    BuildConfig.XTREME_PUSH_KEY,
                    BuildConfig.SENDER_ID)
                    .setEnableLocations(true)
                    .setEnableGeo(true)
                    .setEnableBeacons(true)
                    .setRequestPermissions(true)
                    .setEnableStartSession(true)
                    .setEnableLocationDialog(false)
                    .setLocationUpdateTimeout(30)
                    .setBeaconLocationBackgroundTimeout(5)
                    .create(XtremePushActivity.this);
        }
    }

    /* Analytics -------------------------------------------------------*/

    @Override
    public void trackEvent(String event) {
        // Null or empty event names are dropped silently, as are all calls when the build has no
        // push key.
        if (hasXtremePush() && !TextUtils.isEmpty(event)) {
            addAnalyticsLineIfDebug(event, null, Color.BLUE);
            mPushConnector.hitTag(event);
        }
    }

    @Override
    public void trackEvent(String event, String value) {
        if (hasXtremePush() && !TextUtils.isEmpty(event)) {
            addAnalyticsLineIfDebug(event, value, Color.BLUE);
            mPushConnector.hitTag(event, value);
        }
    }

    @Override
    public void trackEvent(AnalyticsEvent event) {
        // Only this overload goes to Firebase. It does not depend on the push key, and the event
        // object logs itself through the instance it is given.
        if (!hasAnalytics()) {
            return;
        }

        event.trackEvent(mFirebaseAnalytics);
    }

    @Override
    public void trackScreen(String screen) {
        if (hasXtremePush() && !TextUtils.isEmpty(screen)) {
            addAnalyticsLineIfDebug(screen, null, Color.MAGENTA);
            // Screens are reported as impressions, not tags, so they are counted separately from
            // events.
            mPushConnector.hitImpression(screen);
        }
    }

    @Override
    public void trackMetric(String category, String metric, BigDecimal number) {
        // The metric is sent as a tag with its value as a string.
        if (hasXtremePush() && !TextUtils.isEmpty(metric)) {
            // For example, category "balance", metric "topup" and number 12.50 give the tag
            // "#balance: topup" with value "12.50". A null category becomes "null" inside the tag,
            // while a null number throws at toString.
            String tag = "#" + category + ": " + metric;
            String val = number.toString();
            addAnalyticsLineIfDebug(tag, val, Color.GREEN);
            mPushConnector.hitTag(tag, val);
        }
    }

    protected boolean hasXtremePush() {
        // Push is on only when the build's key is non-empty, so builds without a key skip
        // initialisation and every push call.
        return !TextUtils.isEmpty(BuildConfig.XTREME_PUSH_KEY);
    }

    private void addAnalyticsLineIfDebug(String key, String value, int color) {
    }

    private void addAnalyticsLabel() {
        mAnalyticsLabel = new TextView(this);
        mAnalyticsLabel.setSingleLine(false);
        mAnalyticsLabel.setGravity(Gravity.BOTTOM);
        ViewGroup contentView = findViewById(android.R.id.content);
        contentView.addView(mAnalyticsLabel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected boolean hasAnalytics() {
        // Always true here; a subclass can override it to skip creating the Firebase instance and
        // drop structured events.
        return true;
    }

}
