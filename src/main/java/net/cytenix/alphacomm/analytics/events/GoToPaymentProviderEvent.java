package net.cytenix.alphacomm.analytics.events;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

/**
 * The order overview was submitted, so the user goes on to the payment provider.
 */
public class GoToPaymentProviderEvent extends AnalyticsEvent {

    public GoToPaymentProviderEvent() {
        super("go_to_payment_provider");
    }
}
