package net.cytenix.alphacomm.analytics;

import java.math.BigDecimal;

/**
 * Used for analytics tracking
 */
public interface IAnalyticsTracker {

    String REVENUE_TOTAL_METRIC_NAME = "Complete_revenue_general";

    String REVENUE_METRIC_NAME = "Complete_revenue";

    /**
     * Send screen tracking info.
     *
     * @param screen real screen name
     */
    void trackScreen(final String screen);

    /**
     * Send event tracking info.
     *
     * @param category event category
     * @param action   event action
     */
    void trackEvent(final String category,
                    final String action);

    /**
     * Send event tracking info.
     *
     * @param event type of event to track
     */
    void trackEvent(AnalyticsEvent event);

    /**
     * Send event tracking info with only action.
     *
     * @param action  event action
     */
    void trackEvent(final String action);

    /**
     * Send metric tracking information.
     *
     * @param metricName  metric name
     * @param category    event category
     * @param metricValue metric value
     */
    void trackMetric(final String metricName,
                     final String category,
                     final BigDecimal metricValue);

}
