package net.cytenix.alphacomm.shop.payment;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;

/**
 * Base class for delivery fragments
 */
public abstract class DeliveryFragment extends BaseFragment {

    //region Params

    protected Order mOrder; //must be filled by subclasses

    //endregion

    //region Lifecycle

    @Override
    public boolean onBackPressed() {
        // Back always ends the whole payment flow rather than returning one step. Returning true
        // marks the press as handled.
        finishPaymentFlow();
        return true;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.delivery);
    }

    //endregion

    //region Process

    /**
     * As mostly all delivery screens requires going to home after action press, this method
     * is common for all of them.
     */
    protected void finishPaymentFlow() {
        // Does nothing once the fragment is detached.
        if (!isAdded()) return;

        clearBackStackIfPossible();
    }

    //endregion
}
