/*
 * Sends warnings and errors to Crashlytics and drops debug, info and verbose messages. Error and
 * wtf calls first log the message, then record a non-fatal report, so the message travels with
 * that report.
 */
package net.cytenix.alphacomm.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Logger class that forwards warnings and errors to remote logging.
 */
@SuppressWarnings({"unused"})
public class CLogger {

    private CLogger() {
        // no instantiation
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
        logRemote(Log.ERROR, tag, msg);
        logException();
    }

    public static void w(String tag, String msg) {
        logRemote(Log.WARN, tag, msg);
    }

    public static void v(String tag, String msg) {
    }

    public static void logStackTrace(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public static void wtf(String tag, String msg) {
        logRemote(Log.ERROR, tag, msg);
        logException();
    }

    // The nanoTime custom key is set before recording, so each report carries a different value.
    protected static void logException() {
        FirebaseCrashlytics.getInstance().setCustomKey("Nanos", System.nanoTime());
        FirebaseCrashlytics.getInstance().recordException(new Throwable("App internal log"));
    }

    public static void logRemote(int priority, String tag, String msg) {
        FirebaseCrashlytics.getInstance().log(priority + " " + tag + " " + msg);
    }
}
