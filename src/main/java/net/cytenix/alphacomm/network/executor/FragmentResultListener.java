/*
 * Base listener that ties a request's callbacks to a fragment held only weakly, so a pending
 * request does not keep the fragment alive. onExecutionFinished ends the fragment's loading state
 * and onFailure shows an error dialog, while onSuccess is left to subclasses.
 */
package net.cytenix.alphacomm.network.executor;

import android.app.Activity;

import java.lang.ref.WeakReference;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * Parent class for writing network callbacks
 */
public abstract class FragmentResultListener<E> implements ResultListener<E> {

    private WeakReference<BaseFragment> mParentFragment;

    public FragmentResultListener(BaseFragment parentFragment) {
        this.mParentFragment = new WeakReference<>(parentFragment);
    }

    public BaseFragment getFragment() {
        return mParentFragment.get();
    }

    @Override
    public void onExecutionFinished() {
        // The fragment may already have been collected when the callback runs; in that case
        // nothing happens.
        BaseFragment fragment = mParentFragment.get();
        if (fragment == null) {
            return;
        }

        fragment.stopLoading();
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        BaseFragment fragment = mParentFragment.get();
        if (fragment == null) {
            return;
        }

        // A fragment detached from its activity, or one whose activity is finishing, gets no
        // dialog, so nothing is shown for a screen that is going away.
        if (!fragment.isAdded() || fragment.isActivityFinishing()) {
            return;
        }

        // Session expiry logs the user out before the message is shown. The logout can remove the
        // fragment, so its activity is taken first.
        if (errorInfo.getCode() == ErrorCodes.SESSION_EXPIRED) {
            Activity activity = fragment.getActivity();
            fragment.notifyLogout();
            Dialogs.showError(activity, R.string.err_600_session_expired);
        } else {
            Dialogs.showError(fragment.getActivity(), errorInfo);
        }
    }
}
