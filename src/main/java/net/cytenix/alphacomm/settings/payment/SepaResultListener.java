/*
 * Result listener for SEPA list requests that turns the NO_SEPA error into an onNoSepaAccount call
 * and leaves all other failures to the base handling.
 */
package net.cytenix.alphacomm.settings.payment;

import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.SepasDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

public abstract class SepaResultListener extends FragmentResultListener<SepasDto> {

    public SepaResultListener(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        BaseFragment fragment = getFragment();
        // The failure is dropped when the fragment is gone or detached, so neither onNoSepaAccount
        // nor the default handling runs.
        if (fragment == null || !fragment.isAdded()) return;
        if (errorInfo.getCode() == ErrorCodes.NO_SEPA) {
            onNoSepaAccount();
        } else {
            super.onFailure(errorInfo);
        }
    }

    protected abstract void onNoSepaAccount();
}
