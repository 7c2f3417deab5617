package net.cytenix.alphacomm.basic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.cytenix.alphacomm.MainActivity;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.analytics.AnalyticsEvent;
import net.cytenix.alphacomm.analytics.IAnalyticsTracker;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.shop.payment.PaymentMethodsFragment;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * Base for every screen. Tracking goes through the activity as IAnalyticsTracker, navigation
 * through the activity as IFragmentPresenter; both calls do nothing while the fragment has no
 * such activity.
 */
public abstract class BaseFragment extends Fragment {
    protected final String tag = getClass().getSimpleName();

    private boolean mIsLoading;

    protected abstract int getLayoutId();

    /**
     * Shown as the activity title while this screen is in front. Null shows the app name.
     */
    protected String getActionBarTitle() {
        return null;
    }

    /**
     * Tracked each time the screen comes to the front. Null or empty tracks nothing.
     */
    protected abstract String getAnalyticsScreenName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        onScreenShown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request may outlive the screen; its loading state must not stay on the activity.
        if (mIsLoading) {
            stopLoading();
        }
    }

    /**
     * Puts this screen's title on the activity and tracks the screen.
     */
    protected void onScreenShown() {
        String title = getActionBarTitle();
        getActivity().setTitle(title != null ? title : getString(R.string.app_name));

        IAnalyticsTracker tracker = getAnalyticsTracker();
        if (tracker != null) {
            tracker.trackScreen(getAnalyticsScreenName());
        }
    }

    /**
     * Gives the screen the first chance to consume back. True means it was handled.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * A no-history screen is dropped from the stack as soon as another screen is shown over it.
     */
    public boolean isNoHistory() {
        return false;
    }

    /**
     * Called after the user was logged out.
     */
    protected void onLogout() {
    }

    /**
     * Logs the user out and lets the activity's screens know.
     */
    public void notifyLogout() {
        Singletons.getAuthManager().logout();
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).notifyLogout();
        }
    }

    /* Loading ----------------------------------------------------------*/

    /**
     * The activity shows the loading state over all screens, so it is shown there.
     */
    public void startLoading() {
        mIsLoading = true;
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).startLoading();
        }
    }

    public void stopLoading() {
        mIsLoading = false;
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).stopLoading();
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * True when there is no activity any more or it is finishing, so no dialog may be shown.
     */
    public boolean isActivityFinishing() {
        FragmentActivity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    /**
     * Starts the loading state and returns the API to send the request with. The listener's
     * onExecutionFinished ends the loading state.
     */
    public IRestApi executeRequest() {
        return executeRequest(true);
    }

    /**
     * With showLoading false the request runs without the loading state.
     */
    public IRestApi executeRequest(boolean showLoading) {
        if (showLoading) {
            startLoading();
        }
        return Singletons.getRestApi();
    }

    /* Analytics -------------------------------------------------------*/

    public void trackEvent(String event) {
        IAnalyticsTracker tracker = getAnalyticsTracker();
        if (tracker != null) {
            tracker.trackEvent(event);
        }
    }

    public void trackEvent(String event, String value) {
        IAnalyticsTracker tracker = getAnalyticsTracker();
        if (tracker != null) {
            tracker.trackEvent(event, value);
        }
    }

    public void trackEvent(AnalyticsEvent event) {
        IAnalyticsTracker tracker = getAnalyticsTracker();
        if (tracker != null) {
            tracker.trackEvent(event);
        }
    }

    private IAnalyticsTracker getAnalyticsTracker() {
        FragmentActivity activity = getActivity();
        return activity instanceof IAnalyticsTracker ? (IAnalyticsTracker) activity : null;
    }

    /* Navigation ------------------------------------------------------*/

    public boolean showFragmentIfPossible(Fragment fragment) {
        IFragmentPresenter presenter = getFragmentPresenter();
        return presenter != null && presenter.showFragment(fragment);
    }

    public boolean popBackStackIfPossible() {
        IFragmentPresenter presenter = getFragmentPresenter();
        return presenter != null && presenter.popFragment();
    }

    /**
     * Goes back to the screen whose back stack entry is named backStackTag (its class's simple
     * name).
     */
    public boolean popBackStackIfPossible(String backStackTag) {
        IFragmentPresenter presenter = getFragmentPresenter();
        return presenter != null && presenter.popBackStackTill(backStackTag);
    }

    public boolean clearBackStackIfPossible() {
        IFragmentPresenter presenter = getFragmentPresenter();
        return presenter != null && presenter.clearBackStack();
    }

    /**
     * Shows the payment method choice for the order.
     */
    public void navigateToPaymentMethods(Order order) {
        showFragmentIfPossible(PaymentMethodsFragment.newInstance(order));
    }

    private IFragmentPresenter getFragmentPresenter() {
        FragmentActivity activity = getActivity();
        return activity instanceof IFragmentPresenter ? (IFragmentPresenter) activity : null;
    }
}
