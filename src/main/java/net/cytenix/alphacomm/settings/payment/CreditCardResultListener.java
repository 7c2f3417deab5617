/*
 * Narrows the failure path of a fragment-bound listener for the credit card list. Failures are
 * dropped once the fragment is gone, the no-card code goes to a subclass hook, and any other error
 * goes to the inherited onFailure.
 */
package net.cytenix.alphacomm.settings.payment;

import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.network.dto.CreditCardsDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * Turns error 610 into onNoCreditCard. All other errors get the default handling.
 */
public abstract class CreditCardResultListener extends FragmentResultListener<CreditCardsDto> {

    public CreditCardResultListener(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        BaseFragment fragment = getFragment();
        // Returns first when the fragment is null or detached, so neither branch below touches a
        // fragment that is no longer added.
        if (fragment == null || !fragment.isAdded()) return;
        // 610: the account has no credit card yet
        if (errorInfo.getCode() == ErrorCodes.NO_CREDIT_CARD) {
            onNoCreditCard();
        } else {
            super.onFailure(errorInfo);
        }
    }

    /**
     * Runs instead of the default error handling, and only while the fragment is added.
     */
    protected abstract void onNoCreditCard();
}
