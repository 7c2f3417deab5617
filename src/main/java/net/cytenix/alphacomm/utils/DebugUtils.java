package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import net.cytenix.alphacomm.BuildConfig;

/**
 * Helpers for builds made for testing on a device.
 */
public class DebugUtils {

    private DebugUtils() {
        // no instantiation
    }

    /**
     * True only for a debug build installed as a debuggable app. Release builds are never a debug
     * device.
     */
    public static boolean isDebugDevice(Context context) {
        return BuildConfig.DEBUG
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
