package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

/**
 * Whether the monthly calendar top-up is on, and its day of month (1 to 28).
 */
public class CalendarOptionsDto implements Serializable {

    private boolean mEnabled;
    private int mDom;

    public CalendarOptionsDto(boolean enabled, int dom) {
        mEnabled = enabled;
        mDom = dom;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Day of month, 1-based.
     */
    public int getDom() {
        return mDom;
    }
}
