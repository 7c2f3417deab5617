/*
 * Runs REST requests described by descriptors on a two-thread pool with an OkHttp client and
 * reports results through the UI Handler. execute checks connectivity, answers cacheable requests
 * from ResponseCache when it can, and otherwise submits a task that sends the call, parses the
 * body with Gson, and either delivers the payload or handles an error code. Three error codes
 * trigger one recovery and a retry with isRetry set: request expiry, identity confirmation and
 * session expiry. mRequests maps each UUID to its Future so that cancel can interrupt it and
 * isRunning can report work. shutDown stops both pools and drops the handler, after which no
 * callbacks are posted.
 */
package net.cytenix.alphacomm.network.executor;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.gson.GsonFactory;
import net.cytenix.alphacomm.network.requests.LoginWithToken;
import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.IRequestDescriptor;
import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Implementation of {@link IRequestExecutor}
 */
public class RequestExecutor implements IRequestExecutor {

    private static final String TAG = RequestExecutor.class.getSimpleName();
    private static final String JSON_CURRENT_TIME = "currentTime";

    /**
     * Values are in milliseconds: 16 s to connect, and 8 s each for reads and writes.
     */
    private static final int CONNECTION_TIMEOUT = 16000;
    private static final int READ_WRITE_TIMEOUT = 8000;
    /**
     * At most two requests run at once; further submissions wait in the pool's queue.
     */
    private static final int POOL_SIZE = 2;

    private final OkHttpClient mClient;
    private final ExecutorService mExecutorService;
    private final ExecutorService mExecutorCancelerService;
    private final Map<UUID, Future<?>> mRequests;
    private final Gson mGson;
    private final ResponseCache mSimpleCache;
    private final Context mAppContext;

    /**
     * Held weakly so the executor does not keep a screen alive. Only the identity-confirmation
     * dialog uses it, and it stays null until setUiContext is called.
     */
    private WeakReference<Context> mUiContext;
    private Handler mUiHandler;
    /**
     * Local-minus-server clock offset, learned from a REQUEST_IS_EXPIRED error and passed to every
     * descriptor's getHeaders from then on; it stays 0 until then.
     */
    private long mTimeDiff;

    public RequestExecutor(Handler handler, Context context) {
        mUiHandler = handler;
        mExecutorService = Executors.newFixedThreadPool(POOL_SIZE);
        // Cancellation runs on its own thread and takes no client lock, so it reaches a call in
        // flight without blocking the caller.
        mExecutorCancelerService = Executors.newSingleThreadExecutor();
        // Workers add (a session renewal) and remove entries too.
        mRequests = new ConcurrentHashMap<>();
        mGson = GsonFactory.create();
        mSimpleCache = new ResponseCache();
        mAppContext = context;

        mClient = new OkHttpClient();
        mClient.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        mClient.setReadTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        mClient.setWriteTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    @Override
    public void setUiContext(Context context) {
        mUiContext = new WeakReference<>(context);
    }

    @Override
    public boolean isRunning() {
        // True while any submitted request is registered; cache hits are never registered, so they
        // never count.
        return mRequests.size() > 0;
    }

    @Override
    public <Payload, Resp extends IResponse<Payload>> UUID execute(IRequestDescriptor<Resp> descriptor, ResultListener<Payload> resultListener) {
        // Without a connection, the listener gets a failure posted to the UI thread and the caller
        // gets a null UUID.
        if (!Utils.isNetworkConnected(mAppContext)) {
            notifyFailure(ErrorInfo.noInternetConnection(), resultListener);
            return null;
        }

        UUID uuid = UUID.randomUUID();
        Future<?> future = execute(descriptor, resultListener, uuid, false);
        // A null Future means the request was answered from the cache and its listener was already
        // called, so there is nothing to track and null is returned.
        if (future == null) {
            return null;
        }

        mRequests.put(uuid, future);
        return uuid;
    }

    /**
     * isRetry marks a retry. When it is true, error codes are not handled again, so every
     * recovery path retries the request at most once.
     */
    protected <Payload, Resp extends IResponse<Payload>> Future<?> execute(final IRequestDescriptor<Resp> descriptor, final ResultListener<Payload> resultListener, final UUID tag, final boolean isRetry) {
        // A cache hit calls the listener directly on the caller's thread, not through the handler,
        // and creates no network task.
        if (descriptor.isCached()) {
            final Payload payload = mSimpleCache.getValue(descriptor);
            if (payload != null) {
                logRequest(descriptor);
                CLogger.v(TAG, "RESPONSE FROM CACHE: " + payload.toString());
                notifySuccessInUI(resultListener, payload);
                return null;
            }
        }

        return mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    String url = descriptor.getUrl(BuildConfig.BASE_URL, BuildConfig.API_VERSION_SUFFIX);
                    Headers headers = descriptor.getHeaders(mTimeDiff);
                    logRequest(descriptor);

                    // Only POST gets a body; any other method is sent as the builder's default
                    // GET. The UUID becomes the request tag, which is how mClient.cancel finds the
                    // call.
                    Request.Builder builder = new Request.Builder().url(url);
                    if (descriptor.getMethod() == BaseRequest.HttpType.POST) {
                        builder.post(descriptor.getBody());
                    }
                    builder.headers(headers).tag(tag);

                    Request request = builder.build();
                    synchronized (mClient) {
                        response = mClient.newCall(request).execute();
                    }

                    // The whole body is read as a string before parsing; a null result from parse
                    // is reported with the HTTP status code.
                    String stringResponse = response.body().string();
                    CLogger.v(TAG, "RESPONSE: [" + response.code() + "] " + stringResponse.replaceAll("\n", ""));

                    Resp resp = descriptor.parse(mGson, stringResponse);
                    if (resp == null) {
                        notifyFailure(response, resultListener);
                        return;
                    }

                    final ErrorInfo error = resp.getError();

                    if (error != null) {
                        if (!isRetry) {
                            //noinspection SwitchStatementWithoutDefaultBranch
                            switch (error.getCode()) {

                                case ErrorCodes.REQUEST_IS_EXPIRED:
                                    JsonElement data = error.getData();
                                    if (data == null || !data.isJsonObject()) {
                                        break;
                                    }
                                    // Reading currentTime throws if the field is missing; the
                                    // Throwable handler then reports the HTTP code instead of this
                                    // error.
                                    long serverTime = ((JsonObject) data).getAsJsonPrimitive(JSON_CURRENT_TIME).getAsLong();
                                    // The execution time is averaged with the current time in
                                    // seconds. For example, executed at 1000, now 1004 and server
                                    // time 990 give localTime 1002 and mTimeDiff 12.
                                    long localTime = (descriptor.getExecutionTime() + System.currentTimeMillis() / 1000) / 2;
                                    mTimeDiff = localTime - serverTime;
                                    // The retry keeps the same tag, so mClient.cancel still
                                    // reaches it, but its Future is not stored in mRequests.
                                    execute(descriptor, resultListener, tag, true);
                                    return;

                                case ErrorCodes.IDENTITY_MUST_BE_CONFIRMED:
                                    // The dialog needs the UI thread, so it is posted there; OK
                                    // retries the request and Cancel reports the error from the
                                    // first attempt.
                                    postIfAlive(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mUiContext == null) {
                                                return;
                                            }
                                            Context context = mUiContext.get();
                                            if (context == null) {
                                                return;
                                            }
                                            Dialogs.showConfirmIdentityDialog(context, new Dialogs.OnOkCancelListener() {
                                                @Override
                                                public void onOk() {
                                                    execute(descriptor, resultListener, tag, true);
                                                }

                                                @Override
                                                public void onCancel() {
                                                    notifyFailure(error, resultListener);
                                                }
                                            });
                                        }
                                    });
                                    return;

                                case ErrorCodes.SESSION_EXPIRED:
                                    String token = Singletons.getAuthManager().getToken();
                                    // Renewal needs a stored token and is skipped for descriptors
                                    // flagged by isRestoreSession, which fall through to report
                                    // the error. The login goes through the public execute, so it
                                    // gets its own UUID and connectivity check.
                                    if (!TextUtils.isEmpty(token) && !descriptor.isRestoreSession()) {
                                        String uid = Utils.getUid(mAppContext);
                                        execute(new LoginWithToken(uid, token), new ResultListenerStub<LoginResult>() {
                                            @Override
                                            public void onSuccess(LoginResult payload) {
                                                Singletons.getAuthManager().updateSession(payload, true);
                                                execute(descriptor, resultListener, tag, true);
                                            }

                                            @Override
                                            public void onFailure(ErrorInfo errorInfo) {
                                                // A failed renewal reports the session error from
                                                // the first attempt, not the login's own error.
                                                notifyFailure(error, resultListener);
                                            }
                                        });
                                        return;
                                    }
                                    break;
                            }
                        }
                        notifyFailure(error, resultListener);
                    } else {
                        // A response with neither an error nor a payload counts as a failure and
                        // is reported with its HTTP status code.
                        if (resp.getPayload() == null) {
                            notifyFailure(response, resultListener);
                            return;
                        }
                        // Only error-free responses that carry a payload reach the cache.
                        if (descriptor.isCached()) {
                            mSimpleCache.putValue(descriptor, resp);
                        }
                        notifySuccess(resp, resultListener);
                    }
                    return;

                } catch (IOException e) {
                    // Network errors become a generic unable-to-connect failure; the finally block
                    // still runs before the return.
                    CLogger.v(TAG, e.getMessage());
                    notifyFailure(ErrorInfo.unableToConnectToServer(), resultListener);
                    return;
                } catch (Throwable e) {
                    // Any other throwable, such as a failing JSON access, is logged and falls
                    // through to the failure report after the finally block; if no response
                    // arrived, the code is 0.
                    CLogger.logStackTrace(e);
                } finally {
                    // The request is no longer running once its task ends.
                    mRequests.remove(tag);
                }
                notifyFailure(response, resultListener);
            }
        });
    }

    protected void logRequest(IRequestDescriptor descriptor) {
        String url = descriptor.getUrl(BuildConfig.BASE_URL, BuildConfig.API_VERSION_SUFFIX);
        Headers headers = descriptor.getHeaders(mTimeDiff);
        CLogger.v(TAG, "REQUEST: URL=" + url + "   BODY=" + descriptor.getBodyString() + "  Headers="
            + headers.toString().replaceAll("\n", "  "));
    }

    @Override
    public void cancel(final UUID uuid) {
        mExecutorCancelerService.submit(new Runnable() {
            @Override
            public void run() {
                mClient.cancel(uuid);
            }
        });
        // The Future is also cancelled with interruption. Its entry stays in mRequests until the
        // worker's finally block removes it.
        Future future = mRequests.get(uuid);
        if (future != null) {
            future.cancel(true);
        }
        // notifyCancel is an empty hook for subclasses, called whether or not the UUID was known.
        notifyCancel();
    }

    protected void notifyCancel() {
    }

    @Override
    public void shutDown() {
        // shutdown lets queued and running tasks finish, but with mUiHandler null their callbacks
        // are dropped, so listeners of those requests hear nothing.
        mExecutorService.shutdown();
        mExecutorCancelerService.shutdown();
        mUiHandler = null;
        mRequests.clear();
    }

    protected <Payload, Resp extends IResponse<Payload>> void notifySuccess(Resp response, final ResultListener<Payload> resultListener) {
        final Payload payload = response.getPayload();
        // The payload is checked again here, so any caller passing a response without a payload
        // gets a failure instead.
        if (payload == null) {
            notifyFailure(ErrorInfo.unableToConnectToServer(), resultListener);
            return;
        }

        postIfAlive(new Runnable() {
            @Override
            public void run() {
                notifySuccessInUI(resultListener, payload);
            }
        });
    }

    protected <Payload> void notifySuccessInUI(ResultListener<Payload> resultListener, Payload payload) {
        // onExecutionFinished comes before the result callback on both the success and the failure
        // path, so listeners can stop loading before handling the outcome.
        resultListener.onExecutionFinished();
        resultListener.onSuccess(payload);
    }

    protected void notifyFailure(Response response, ResultListener<?> resultListener) {
        // Without a response, as when the call itself threw, the error code is 0.
        notifyFailure(new ErrorInfo(response != null ? response.code() : 0), resultListener);
    }

    protected void notifyFailure(final ErrorInfo errorInfo, final ResultListener<?> resultListener) {
        postIfAlive(new Runnable() {
            @Override
            public void run() {
                resultListener.onExecutionFinished();
                resultListener.onFailure(errorInfo);
            }
        });
    }

    private void postIfAlive(Runnable runnable) {
        // After shutDown the handler is null, and the runnable is silently dropped.
        if (mUiHandler != null) {
            mUiHandler.post(runnable);
        }
    }
}
