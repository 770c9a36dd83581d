/*
 * Holds the whole-day choice for a time-based filter descriptor: a days type, plus an enabled flag
 * that turns on the first time a days type is set. Releasing twice is guarded against, and
 * equality and hashing look only at the days type.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

public class DailyFilter extends LifecycleObject {

    /**
     * Starts false and becomes true only through setDaysType with a non-null value; nothing here
     * sets it back.
     */
    private boolean enabled = false;
    private DaysType daysType = DaysType.ALL_DAYS;


    public DailyFilter(TimeBasedFilterDescriptor timeBasedFilterDescriptor) {
        super();
        // A null descriptor is rejected with NullPointerException.
        if (timeBasedFilterDescriptor == null) {
            throw new NullPointerException();
        }

    }


    public void setDaysType(DaysType days) {
        // A null days type is ignored, so neither the stored type nor the enabled flag changes.
        if (days == null) {
            return;
        }
        this.daysType = days;
        enabled = true;
    }


    public boolean isEnabled() {
        return enabled;
    }


    @Override
    public void release() {
        if (isReleased2()) {
            // prevent multiple release
            return;
        }

        super.release();
    }


    public DaysType getDaysType() {
        return daysType;
    }


    @Override
    public boolean equals(Object o) {
        try {
            // A null or non-DailyFilter argument throws inside the try, is reported and gives
            // false. The enabled flag is not compared, so an unset filter equals one set to
            // ALL_DAYS.
            DailyFilter dailyFilter2 = (DailyFilter) o;
            return daysType == dailyFilter2.daysType;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "compare DailyFilter for TimeBasedFiltersDescriptor");
            return false;
        }
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses only the days type, the same field equals compares.
        result = prime * result + ((daysType == null) ? 0 : daysType.hashCode());
        return result;
    }
}
