// Plain stand-in for the XtremePush SDK (ie.imobile.extremepush), which is not served here. Only
// the members the app calls; its settings, lifecycle calls and hits are kept in memory and written
// to the log, so a run can see them. Nothing is sent anywhere.
package ie.imobile.extremepush;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder gathers the flags, timeouts and icon, and create() turns them into one settings string
 * that becomes the new connector's first record. Each later lifecycle callback or hit adds one
 * more record, so a run's log shows the calls in the order the app made them.
 */
public class PushConnector {

    private static final String TAG = "PushConnector";

    private final String mSettings;
    private final List<String> mRecords = new ArrayList<>();

    private PushConnector(Builder builder) {
        mSettings = "locations=" + builder.enableLocations + " geo=" + builder.enableGeo
                + " beacons=" + builder.enableBeacons + " requestPermissions=" + builder.requestPermissions
                + " startSession=" + builder.enableStartSession + " locationDialog=" + builder.enableLocationDialog
                + " locationUpdateTimeout=" + builder.locationUpdateTimeout
                + " beaconLocationBackgroundTimeout=" + builder.beaconLocationBackgroundTimeout
                + " icon=" + builder.icon;
    }

    public static class Builder {
        boolean enableLocations;
        boolean enableGeo;
        boolean enableBeacons;
        boolean requestPermissions;
        boolean enableStartSession;
        boolean enableLocationDialog;
        int locationUpdateTimeout;
        int beaconLocationBackgroundTimeout;
        String icon;

        /**
         * Nothing is sent anywhere, so the key and the sender id are not kept.
         */
        public Builder(String appKey, String senderId) {
        }

        public Builder setEnableLocations(boolean enableLocations) {
            this.enableLocations = enableLocations;
            return this;
        }

        public Builder setEnableGeo(boolean enableGeo) {
            this.enableGeo = enableGeo;
            return this;
        }

        public Builder setEnableBeacons(boolean enableBeacons) {
            this.enableBeacons = enableBeacons;
            return this;
        }

        public Builder setRequestPermissions(boolean requestPermissions) {
            this.requestPermissions = requestPermissions;
            return this;
        }

        public Builder setEnableStartSession(boolean enableStartSession) {
            this.enableStartSession = enableStartSession;
            return this;
        }

        public Builder setEnableLocationDialog(boolean enableLocationDialog) {
            this.enableLocationDialog = enableLocationDialog;
            return this;
        }

        public Builder setLocationUpdateTimeout(int locationUpdateTimeout) {
            this.locationUpdateTimeout = locationUpdateTimeout;
            return this;
        }

        public Builder setBeaconLocationBackgroundTimeout(int beaconLocationBackgroundTimeout) {
            this.beaconLocationBackgroundTimeout = beaconLocationBackgroundTimeout;
            return this;
        }

        public Builder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public PushConnector create(Activity activity) {
            PushConnector connector = new PushConnector(this);
            connector.keep("create " + activity.getClass().getSimpleName() + " " + connector.mSettings);
            return connector;
        }
    }

    public void onNewIntent(Intent intent) {
        keep("onNewIntent " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        keep("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onStart(Activity activity) {
        keep("onStart");
    }

    public void onResume(Activity activity) {
        keep("onResume");
    }

    public void onPause(Activity activity) {
        keep("onPause");
    }

    public void onStop(Activity activity) {
        keep("onStop");
    }

    public void onDestroy(Activity activity) {
        keep("onDestroy");
    }

    public void hitTag(String tag) {
        keep("hitTag " + tag);
    }

    public void hitTag(String tag, String value) {
        keep("hitTag " + tag + " " + value);
    }

    public void hitImpression(String impression) {
        keep("hitImpression " + impression);
    }

    private void keep(String record) {
        mRecords.add(record);
        Log.i(TAG, record);
    }
}
