package net.cytenix.alphacomm.basic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;

import androidx.fragment.app.Fragment;

import net.cytenix.alphacomm.login.LoginFragment;
import net.cytenix.alphacomm.utils.Singletons;

/**
 * Root of a tab that needs a logged-in user. While logged out the tab shows LoginFragment,
 * without a back stack entry, so it is the bottom screen of the tab and back does not leave it.
 */
public abstract class RegisteredFragment extends TabRootFragment {

    /**
     * Screen name the login screen is tracked with.
     */
    protected abstract String getLoginAnalyticsScreenName();

    /**
     * Event tracked with the login name after a successful login.
     */
    protected abstract String getLoginEventName();

    /**
     * Header shown on the login screen.
     */
    protected abstract String getLoginScreenMessage();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Also covers a logout or login while another tab was shown; only the shown tab hears of
        // a logout, and only the tab with the login screen of a login.
        Fragment topFragment = getTopFragment();
        if (!isAuthorized() && !(topFragment instanceof LoginFragment)) {
            clearBackStack();
        } else if (isAuthorized() && topFragment instanceof LoginFragment) {
            removeFragment(topFragment);
        }
    }

    /**
     * While logged out the login screen is shown instead, and it counts itself.
     */
    @Override
    protected void onScreenShown() {
        if (isAuthorized()) {
            super.onScreenShown();
        }
    }

    public boolean isAuthorized() {
        return Singletons.getAuthManager().isAuthorized();
    }

    /**
     * Called after a login on this tab's login screen. The login screen goes, so the tab's own
     * content shows.
     */
    public void onLoginSuccess() {
        Fragment topFragment = getTopFragment();
        if (topFragment instanceof LoginFragment) {
            removeFragment(topFragment);
        }
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        clearBackStack();
    }

    /**
     * While logged out, the login screen is what the tab comes back to.
     */
    @Override
    public boolean clearBackStack() {
        boolean cleared = super.clearBackStack();
        if (cleared && !isAuthorized()) {
            showLoginFragment();
        }
        return cleared;
    }

    /**
     * Opens the auto top-up screens where the tab has them.
     */
    public void navigateToAutoTopUp() {
    }

    private void showLoginFragment() {
        ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                // A cancel means the login screen went without a login.
                if (resultCode == Activity.RESULT_OK) {
                    onLoginSuccess();
                }
            }
        };
        LoginFragment loginFragment = new LoginFragment.Builder()
                .resultReceiver(resultReceiver)
                .loginMessage(getLoginScreenMessage())
                .loginAnalyticsEvent(getLoginEventName())
                .analyticsScreenName(getLoginAnalyticsScreenName())
                .build();
        showFragmentWithoutBackStack(loginFragment);
    }
}
