/*
 * Screen subclass whose analytics and login hooks all return null, defining no layout, loading or
 * behaviour of its own here.
 */
package net.cytenix.alphacomm.balance;

import net.cytenix.alphacomm.basic.RegisteredFragment;

public class BalanceFragment extends RegisteredFragment {

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    protected String getLoginAnalyticsScreenName() {
        return null;
    }

    @Override
    protected String getLoginEventName() {
        return null;
    }

    @Override
    protected String getLoginScreenMessage() {
        return null;
    }
}
