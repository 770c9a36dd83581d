/*
 * Value describing where a forward curve starts: today, a number of days back, or a fixed date,
 * chosen by which constructor is used. Fields the chosen type does not use keep their defaults of
 * zero and null.
 */
package CVS.forwardcurve;

import CVS.LifecycleObject;
import CVS.util.DateTime;

public class ForwardCurveStartDate extends LifecycleObject {

    private StartDateType type;
    private int daysAgo;
    private DateTime date;

    public ForwardCurveStartDate() {
        this.type = StartDateType.TODAY;
    }

    public ForwardCurveStartDate( int daysAgo ) {
        this.type = StartDateType.N_DAYS_AGO;
        this.daysAgo = daysAgo;
    }

    public ForwardCurveStartDate( DateTime date ) {
        this.type = StartDateType.DATE;
        this.date = date;
    }

    public StartDateType getType() {
        return type;
    }

    public int getDaysAgo() {
        return daysAgo;
    }

    public DateTime getDate() {
        return date;
    }

    @Override
    public String toString() {

        switch( type ) {
        case TODAY:
            return "today";

        case N_DAYS_AGO: {
            // The text is singular only for exactly one day: 0 gives "0 days ago" and 5 gives "5
            // days ago".
            if( daysAgo == 1 ) {
                return "1 day ago";
            }
            else {
                return String.valueOf( daysAgo ) + " days ago";
            }
        }

        case DATE:
            return date.getDateString();

        default:
            return "";
        }
    }

    /**
     * TODAY is read from the clock on each call, so the same object yields a later date over time.
     * N_DAYS_AGO delegates to ChartUtils.daysAgo, and DATE returns the stored date itself.
     */
    public DateTime resolveDate() {

        switch( type ) {
        case TODAY: {
            long time = System.currentTimeMillis();
            DateTime startDate = new DateTime( time );
            return startDate;
        }

        case N_DAYS_AGO:
            return ChartUtils.daysAgo( daysAgo );

        case DATE:
            return date;

        default:
            return null;
        }
    }
}
