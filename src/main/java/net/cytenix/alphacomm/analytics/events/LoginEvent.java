package net.cytenix.alphacomm.analytics.events;

import net.cytenix.alphacomm.analytics.AnalyticsEvent;

/**
 * The login screen was opened.
 */
public class LoginEvent extends AnalyticsEvent {

    public LoginEvent() {
        super("login");
    }
}
