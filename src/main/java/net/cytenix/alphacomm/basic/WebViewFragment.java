/*
 * Shows a web page in a WebView fragment. newInstance packs the Builder's values into the
 * arguments, and onCreate unpacks them, so they survive the fragment being recreated from its
 * arguments. onCreateView wires the page client, the JavaScript confirm handler and the download
 * listener, and onViewCreated then loads the start URL into that configured view. Page starts and
 * finishes drive startLoading and stopLoading. When a ResultReceiver is set, a start whose URL
 * matches the failure or success prefix ends the flow with a one-shot result. The soft-input mode
 * is set to resize while the fragment is resumed and back to pan on pause.
 */
package net.cytenix.alphacomm.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.utils.CLogger;

/**
 * Hosts a WebView for the "url" argument. When a ResultReceiver is supplied, the fragment pops
 * itself at the first page start whose URL begins with the failure or success prefix, then reports
 * it, so a receiver that hears of it at once already finds the screen below.
 */
public class WebViewFragment extends BaseFragment {

    /**
     * Looked up in onCreateView by the webview id inside the layout from getLayoutId, and used
     * without a null check afterwards.
     */
    protected WebView mWebView;
    protected String mTitle;
    protected String mUrl;
    /**
     * mSuccessUrl and mFailureUrl are prefixes tested with startsWith against every started page
     * URL; a null prefix disables that check.
     */
    protected String mSuccessUrl;
    protected String mFailureUrl;
    /**
     * Cleared after the first result is sent, so later page starts neither report again nor pop
     * the back stack a second time.
     */
    protected ResultReceiver mResultReceiver;
    /**
     * When false, onCreateOptionsMenu clears the items already in the menu before the base class
     * handles it.
     */
    private boolean mHasMenu;
    private boolean mIsNoHistory;
    private String mAnalyticsName;

    public static class Builder {
        final String url;
        boolean hasMenu;
        boolean isNoHistory;
        String title;
        String successUrl;
        String failureUrl;
        ResultReceiver resultReceiver;
        String analyticsName;

        /**
         * Defaults are menu shown and history kept; title, prefixes, receiver and analytics name
         * stay null until their setters are called.
         */
        public Builder(String url) {
            this.url = url;
            hasMenu = true;
            isNoHistory = false;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder successfulUrl(String successUrl) {
            this.successUrl = successUrl;
            return this;
        }

        public Builder resultReceiver(ResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
            return this;
        }

        public Builder noHistory() {
            isNoHistory = true;
            return this;
        }

        public Builder analyticsName(String analyticsName) {
            this.analyticsName = analyticsName;
            return this;
        }

        public WebViewFragment build() {
            return WebViewFragment.newInstance(this);
        }

        public Builder failureUrl(String failureUrl) {
            this.failureUrl = failureUrl;
            return this;
        }

    }

    @SuppressWarnings("WeakerAccess")
    public WebViewFragment() {
        super();
    }

    /**
     * Every value goes into the arguments bundle rather than into fields, because the framework
     * recreates fragments through the no-argument constructor and restores only the arguments. The
     * keys here must match the ones read in onCreate.
     */
    static WebViewFragment newInstance(Builder builder) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", builder.url);
        args.putString("title", builder.title);
        args.putString("successful_url", builder.successUrl);
        args.putString("failure_url", builder.failureUrl);
        args.putParcelable("result_receiver", builder.resultReceiver);
        args.putBoolean("has_menu", builder.hasMenu);
        args.putBoolean("no_history", builder.isNoHistory);
        args.putString("analytics_name", builder.analyticsName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always requested, even when has_menu is false, so that onCreateOptionsMenu runs and can
        // clear the menu.
        setHasOptionsMenu(true);
        mUrl = getArguments().getString("url");
        mTitle = getArguments().getString("title");
        mSuccessUrl = getArguments().getString("successful_url");
        mFailureUrl = getArguments().getString("failure_url");
        mResultReceiver = getArguments().getParcelable("result_receiver");
        mHasMenu = getArguments().getBoolean("has_menu");
        mIsNoHistory = getArguments().getBoolean("no_history");
        mAnalyticsName = getArguments().getString("analytics_name");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!mHasMenu) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resize shrinks the window above the keyboard so focused form fields in the page stay
        // visible; onPause switches back to pan for whatever screen the activity shows next.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected String getActionBarTitle() {
        return mTitle;
    }

    @Override
    protected String getAnalyticsScreenName() {
        // Falls back to the generic screen name when the builder gave no name or an empty one.
        if (!TextUtils.isEmpty(mAnalyticsName)) {
            return mAnalyticsName;
        } else {
            return "screen_webviews";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout; when it returns null, all WebView wiring is skipped
        // and null is returned.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            mWebView = view.findViewById(R.id.webview);

            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    CLogger.v(tag, "onPageFinished: " + url);
                    // Ends the loading state that onPageStarted began for this page.
                    stopLoading();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    CLogger.v(tag, "onPageStarted: " + url);

                    // The failure prefix is tested first, so a URL matching both prefixes is
                    // reported as cancelled.
                    if (mResultReceiver != null) {
                        // check if url has the same domain prefix
                        if (mFailureUrl != null && url.startsWith(mFailureUrl)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("data", url);
                            // The fragment is popped before the result is sent. The return skips
                            // startLoading, so no loading state begins for a page that is no
                            // longer shown.
                            popBackStackIfPossible();
                            mResultReceiver.send(Activity.RESULT_CANCELED, bundle);
                            mResultReceiver = null;
                            return;
                        } else if (mSuccessUrl != null && url.startsWith(mSuccessUrl)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("data", url);
                            popBackStackIfPossible();
                            mResultReceiver.send(Activity.RESULT_OK, bundle);
                            mResultReceiver = null;
                            return;
                        }
                    }
                    // Reached for every start that matches neither prefix, and for all starts once
                    // the receiver has been used or when none was given.
                    startLoading();
                }

                @Override
                public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError e) {
                    // The dialog offers only a cancel button, so the handler is answered only when
                    // the user taps it.
                    if (handler != null) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    };
                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    };
                    Dialogs.showOkCancelDialog(getActivity(),
                            getString(R.string.confirmation_is_required), message,
                            okListener, cancelListener);
                    return true;
                }
            });
            mWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Only URLs ending in .pdf are handed to another app through a view intent;
                    // other downloads are ignored. If no app can handle the intent, the failure is
                    // only logged.
                    if (url.endsWith(".pdf")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            CLogger.e(tag, "On PDF load: " + url);
                        }
                    }
                }
            });
        }
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load starts here, after onCreateView has installed the clients, so the first page
        // start already reaches the handlers above; the header map is empty.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        mWebView.loadUrl(mUrl, extraHeaders);
    }

    @Override
    public boolean isNoHistory() {
        // True only after Builder.noHistory was called; false otherwise.
        return mIsNoHistory;
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain a view with the webview id, since onCreateView uses the result
        // of that lookup directly.
        return R.layout.f_webview;
    }

}
