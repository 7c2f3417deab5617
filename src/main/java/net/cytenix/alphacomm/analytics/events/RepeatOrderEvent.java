package net.cytenix.alphacomm.analytics.events;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

/**
 * An order from the history is sent again, without or with the product it repeats.
 */
public class RepeatOrderEvent extends AnalyticsEvent {

    public RepeatOrderEvent() {
        super("repeat_order");
    }

    /**
     * name is the product's id name, title the one shown, price in whole currency units.
     */
    public RepeatOrderEvent(String name, String title, float price) {
        this();
        mParams.putString("item_id", name);
        mParams.putString("item_name", title);
        mParams.putDouble("price", price);
    }
}
