package CVS.filter;

import CVS.util.DateTime;

/**
 * This filter uses our internal time format to compare
 * filter times against row times. <br>
 */
public class TimeFilter extends NumericCondition {
    /**
     * The original text is kept for toString.
     */
    private String path;
    private boolean noSlash;
    private boolean noColon;

    public TimeFilter(FilterField field, Operator comparision, String time) {
        super(field, comparision);
        path = time;
        // Text without '/' is time-only and text without ':' is date-only. Time-only is checked
        // first, so text with neither is treated as time-only.
        if (time.indexOf('/') < 0) {
            noSlash = true;
        }
        if (time.indexOf(':') < 0) {
            noColon = true;
        }
        DateTime dt = new DateTime(time);
        setThreshold(dt.getMillis());
    }

    @Override
    public boolean matches(Object value) {
        try {
            // A value that is not a DateTime fails the cast and gives false.
            DateTime dt = (DateTime) value;
            if (noSlash) {
                // filter is time only, compare to time only
                String time = dt.getTimeString();
                // The row is cut down to the same time-only or date-only text form as the filter,
                // so both millis values are parsed alike.
                DateTime threshold = new DateTime(time);
                return super.matches(threshold.getMillis());
            }
            if (noColon) {
                // filter is date only, compare to date only
                String date = dt.getDateString();
                DateTime threshold = new DateTime(date);
                return super.matches(threshold.getMillis());
            }
            return super.matches(dt.getMillis());
        } catch (Throwable caught) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "[" + getField().toString() + "] "
            + getOperator() + " " + path;
    }
}
