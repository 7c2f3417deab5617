package net.cytenix.alphacomm.analytics.events;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

/**
 * The order history was opened.
 */
public class ShowHistoryEvent extends AnalyticsEvent {

    public ShowHistoryEvent() {
        super("show_history");
    }
}
