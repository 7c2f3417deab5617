package net.cytenix.alphacomm.analytics.events;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

/**
 * The result screen of a payment was shown; success is 1 for a paid order, 0 otherwise.
 */
public class PaymentResultEvent extends AnalyticsEvent {

    public PaymentResultEvent(boolean successful) {
        super("payment_result");
        mParams.putLong("success", successful ? 1 : 0);
    }
}
