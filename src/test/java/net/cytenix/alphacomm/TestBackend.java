package net.cytenix.alphacomm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * The backend stand-in, started once for the tests, with the app pointed at it before
 * BuildConfig is first read; and a way to wait for the app's requests.
 */
public final class TestBackend {

    public static final BackendServer SERVER = start();

    private TestBackend() {
    }

    private static BackendServer start() {
        try {
            // A clock tolerance above the session lifetime: a test can move the stand-in's clock
            // past a session's end without the clock check answering first.
            BackendServer server = new BackendServer(Paths.get(BackendServer.DEFAULT_DATA_DIRECTORY),
                    BackendServer.DEFAULT_SESSION_LIFETIME, 4 * BackendServer.DEFAULT_SESSION_LIFETIME);
            server.start(0);
            System.setProperty("alphacomm.base_url", server.getBaseUrl());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Requests run on their own threads and answer through the main looper: idles it until the
     * condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Keeps what one request answered. */
    public static class Result<T> implements ResultListener<T> {
        public T payload;
        public ErrorInfo error;
        public boolean finished;

        @Override
        public void onSuccess(T payload) {
            this.payload = payload;
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            error = errorInfo;
        }

        @Override
        public void onExecutionFinished() {
            finished = true;
        }

        public Result<T> await() {
            waitFor(() -> finished);
            return this;
        }
    }
}
