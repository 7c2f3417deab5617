package net.cytenix.alphacomm;

import android.app.Application;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The application Robolectric runs the app in (robolectric.properties). It points the app at the
 * backend stand-in before any app class reads BuildConfig. Robolectric creates no content provider
 * of the manifest by itself; Android creates them before the app runs, and Picasso.get() needs its
 * provider.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TestBackend.SERVER.getPort();
        Robolectric.setupContentProvider(PicassoProvider.class, "net.cytenix.alphacomm.picasso");
    }
}
