/*
 * Value object for one custom intraday window, from an hour and minute to an hour and minute, plus
 * the days it applies to. The owning descriptor must be non-null at construction, but the window
 * values are stored as given, and the getters only read them. Equality compares all five fields,
 * and hashing combines the same five.
 */
package CVS.chart;

import CVS.util.ErrorReporter;

import java.util.Objects;

public class IntradayCustomHours {

    private int fromHour;
    private int fromMinute;
    private int toHour;
    private int toMinute;
    private DaysType days;


    public IntradayCustomHours(TimeBasedFilterDescriptor timeBasedFilterDescriptor, int fromHour, int fromMinute,
                               int toHour, int toMinute, DaysType days) {
        // Only the descriptor is checked; hours and minutes are not range-checked, and days may be
        // null.
        if (timeBasedFilterDescriptor == null) {
            throw new NullPointerException();
        }
        this.fromHour = fromHour;
        this.fromMinute = fromMinute;
        this.toHour = toHour;
        this.toMinute = toMinute;
        this.days = days;
    }


    public int getFromHour() {
        return fromHour;
    }


    public int getFromMinute() {
        return fromMinute;
    }


    public int getToHour() {
        return toHour;
    }


    public int getToMinute() {
        return toMinute;
    }


    public DaysType getDays() {
        return days;
    }


    @Override
    public boolean equals(Object o) {
        try {
            // A null or foreign argument fails at the cast or the field access, is reported and
            // gives false.
            IntradayCustomHours currentFilter2 = (IntradayCustomHours) o;
            if (fromHour != currentFilter2.fromHour) {
                return false;
            }

            if (fromMinute != currentFilter2.fromMinute) {
                return false;
            }

            if (toHour != currentFilter2.toHour) {
                return false;
            }

            if (toMinute != currentFilter2.toMinute) {
                return false;
            }

            if (days != currentFilter2.days) {
                return false;
            }

            return true;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "compare IntradayCustomHours in IntradayFilter in TimeBasedFilterDescriptor");
            return false;
        }
    }


    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, in a different order; Objects.hashCode
        // turns a null days value into 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + Integer.hashCode(fromHour);
        result = prime * result + Integer.hashCode(fromMinute);
        result = prime * result + Objects.hashCode(days);
        result = prime * result + Integer.hashCode(toHour);
        result = prime * result + Integer.hashCode(toMinute);
        return result;
    }
}
