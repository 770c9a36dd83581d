/*
 * Whole-day choices for filters: every day, or working days only.
 */
package CVS.chart;

public enum DaysType {

    ALL_DAYS,
    WORKING_DAYS;

    private DaysType() {
    }


}
