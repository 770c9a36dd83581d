package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import CVS.util.CalendarClock;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The session marks that an intraday chart buckets its bars from (its DataCache), with neither
 * alignment set and a start minute in the build settings.
 */
class IntradaySessionMarkTest {

    @Test
    void anOpenBeforeTheStartMinuteStepsBackOneHour() {
        IntradayBuildDescriptor build = new IntradayBuildDescriptor(false, false, 15);
        IntradayChart chart = new IntradayChart(new ChartDescriptor("ESH27", "intraday", 45, null, null, build, null),
                new DataSource2(), new ChartSettings2());
        CalendarClock calendar = CalendarClock.getServerCalendar();
        calendar.setDateTime(2027, Calendar.MARCH, 10, 10, 5, 0);
        calendar.setField(Calendar.MILLISECOND, 0);
        long open = calendar.getTimeInMillis();
        CalendarClock.setServerCalendar(calendar);

        DataCache marks = new DataCache(chart, build);
        marks.addAdjusted(open);
        // a 10:05 open is marked at 9:15, so its 45-minute bar starts at 10:00
        assertEquals(open - 5 * 60000L, marks.stepEntry(open, 45));
    }

    @Test
    void theAlignmentThatAppliesDecidesWhetherTwoChartsAreOne() {
        Set<ChartDescriptor> charts = new HashSet<>();
        charts.add(new ChartDescriptor("ESH27", "intraday", 5, null, null, new IntradayBuildDescriptor(true, false, 0), null));
        charts.add(new ChartDescriptor("ESH27", "intraday", 5, null, null, new IntradayBuildDescriptor(true, false, 7), null));
        // the hours field keeps its value under the resume alignment, which does not read it
        assertEquals(1, charts.size());
        assertNotEquals(new ChartDescriptor("ESH27", "intraday", 5, null, null, new IntradayBuildDescriptor(true, false, 7), null),
                new ChartDescriptor("ESH27", "intraday", 5, null, null, new IntradayBuildDescriptor(false, false, 7), null));
    }
}
