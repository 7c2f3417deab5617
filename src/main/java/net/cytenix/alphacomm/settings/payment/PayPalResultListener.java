/*
 * Routes failures of the PayPal agreement list for a fragment-bound listener. Nothing runs once
 * the fragment is gone, the no-agreement code is handed to a subclass hook, and every other code
 * falls through to the inherited onFailure.
 */
package net.cytenix.alphacomm.settings.payment;

import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.PayPalAgreementsDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * Turns error 710 into onNoPayPalAccount. All other errors get the default handling.
 */
public abstract class PayPalResultListener extends FragmentResultListener<PayPalAgreementsDto> {

    public PayPalResultListener(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        BaseFragment fragment = getFragment();
        // A null or detached fragment ends the call here, before either the hook or the inherited
        // handling can run.
        if (fragment == null || !fragment.isAdded()) return;
        // 710: the account has no PayPal billing agreement yet
        if (errorInfo.getCode() == ErrorCodes.NO_PAY_PAL) {
            onNoPayPalAccount();
        } else {
            super.onFailure(errorInfo);
        }
    }

    /**
     * Replaces the default error handling for code 710; it is reached only while the fragment is
     * added.
     */
    protected abstract void onNoPayPalAccount();
}
