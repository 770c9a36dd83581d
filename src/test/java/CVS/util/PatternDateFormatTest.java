package CVS.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ui.format.LayoutUtils;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

class PatternDateFormatTest {

    /** The event ticket's closing time (hh:mm a): half past midnight is 12:30 AM, not 00:30 AM. */
    @Test
    void aTwelveHourTimeInTheHourAfterMidnightShowsTwelve() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(2026, Calendar.JANUARY, 15, 0, 30, 0);
        assertEquals("12:30 AM", LayoutUtils.formatTime(new DateTime(midnight.getTimeInMillis())));
    }
}
