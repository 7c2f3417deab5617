package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

/**
 * The calendar event of an auto top-up; its options say whether it is on and on which day.
 */
public class CalendarDto implements Serializable {

    private CalendarOptionsDto mOptions;

    public CalendarDto(CalendarOptionsDto options) {
        mOptions = options;
    }

    public CalendarOptionsDto getOptions() {
        return mOptions;
    }
}
