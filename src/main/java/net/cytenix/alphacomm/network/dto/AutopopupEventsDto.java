package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

/**
 * The events that trigger an auto top-up: a low balance, the plan falling due, and a day of the
 * month. Sent as "events" and read back from autotopup.get.
 */
public class AutopopupEventsDto implements Serializable {

    private boolean mLowBalance;
    private boolean mMrcCharging;
    private CalendarDto mCalendar;

    public AutopopupEventsDto(boolean lowBalance, boolean mrcCharging, CalendarDto calendar) {
        mLowBalance = lowBalance;
        mMrcCharging = mrcCharging;
        mCalendar = calendar;
    }

    public boolean isLowBalance() {
        return mLowBalance;
    }

    /**
     * True when the top-up runs as the monthly plan (MRC) falls due.
     */
    public boolean isMrcCharging() {
        return mMrcCharging;
    }

    /**
     * May be null when the server sent no calendar event.
     */
    public CalendarDto getCalendar() {
        return mCalendar;
    }
}
