package net.cytenix.alphacomm.analytics.events;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

/**
 * The order overview was opened, with a price in whole currency units.
 */
public class ShowProductOverviewEvent extends AnalyticsEvent {

    public ShowProductOverviewEvent(float price) {
        super("show_product_overview");
        mParams.putDouble("price", price);
    }
}
