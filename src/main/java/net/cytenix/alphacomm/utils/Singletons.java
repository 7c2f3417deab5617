package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.cytenix.alphacomm.auth.AuthManager;
import net.cytenix.alphacomm.auth.IAuthManager;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.network.api.RestApi;
import net.cytenix.alphacomm.network.executor.IRequestExecutor;
import net.cytenix.alphacomm.network.executor.RequestExecutor;

/**
 * Holds the one request executor, auth manager and rest API of the app. They are created by
 * init() from the application context; the getters return null until then.
 */
public final class Singletons {

    private static Context sAppContext;
    private static IRequestExecutor sRequestExecutor;
    private static IAuthManager sAuthManager;
    private static IRestApi sRestApi;

    private Singletons() {
        // no instance
    }

    /**
     * Must run before anything asks for the singletons: MainActivity calls it first in onCreate,
     * before super.onCreate, because BaseActivity and the restored fragments use them there.
     * Further calls with the same application do nothing. A different application (each
     * Robolectric test brings its own) gets new instances, and the previous executor is shut
     * down so its late results are dropped.
     */
    public static synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == sAppContext) {
            return;
        }
        if (sRequestExecutor != null) {
            sRequestExecutor.shutDown();
        }
        sAppContext = appContext;
        // Results are delivered on the main thread.
        sRequestExecutor = new RequestExecutor(new Handler(Looper.getMainLooper()), appContext);
        sAuthManager = new AuthManager(new SharedPreferenceHelper(appContext));
        sRestApi = new RestApi(sRequestExecutor, sAuthManager);
    }

    public static IRequestExecutor getRequestExecutor() {
        return sRequestExecutor;
    }

    public static IAuthManager getAuthManager() {
        return sAuthManager;
    }

    public static IRestApi getRestApi() {
        return sRestApi;
    }
}
