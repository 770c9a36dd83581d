package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.util.CalendarClock;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * A minute-range spread chart places a leg's time by its hours from the leg's last bar, as
 * SpreadChart.computeLegTime asks it.
 */
class DailyRangeSeriesTest {

    @Test
    void theDayAfterTheLastDayOfALeapYearIsADayLater() {
        DailyRangeSeries series = new DailyRangeSeries(new SpreadDescriptor("NQH27-ESH27", "day", 1, null),
                new DataSource2(), new ChartSettings2());
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis(0L);
        cal.setField(Calendar.YEAR, 2028);
        cal.setField(Calendar.MONTH, Calendar.DECEMBER);
        cal.setField(Calendar.DAY_OF_MONTH, 31);
        cal.setField(Calendar.HOUR_OF_DAY, 10);
        long lastDay = cal.getTimeInMillis();
        CalendarClock.setServerCalendar(cal);
        PriceBar last = new PriceBar();
        last.openInterest = lastDay;

        assertEquals(24, series.getPointIndex(last, lastDay + 24L * 60 * 60 * 1000, 0));
    }
}
