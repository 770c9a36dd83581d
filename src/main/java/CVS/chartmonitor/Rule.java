package CVS.chartmonitor;

import CVS.chart.PriceBar;

/**
 * A condition tested against one bar. Implementations may keep state between calls, so the order
 * and number of calls matter.
 */
interface Rule {
    /**
     * Determines whether the monitoring conditions for this rule
     * have been met.
     *
     * @param context the bar to use in the test
     *
     * @return true if the conditions are met
     */
    public boolean matches(PriceBar context);

    /**
     * Provides an explanation for the current result, if there is one.
     *
     * @param context the bar to use in the test
     *
     * @return an explanation for the result or null if there is none
     */
    public String explain(PriceBar context);
}
