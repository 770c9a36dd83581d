/*
 * Intraday hour choices a filter selects: all, regular or custom.
 */
package CVS.chart;

public enum HoursType {

    ALL_HOURS,
    REGULAR_HOURS,
    CUSTOM_HOURS;

    private HoursType() {
    }


}
