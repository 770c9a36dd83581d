/*
 * Distinguishes the two chart interval kinds: intraday and daily.
 */
package CVS.chart;

public enum ChartInterval
{
    INTRADAY, DAILY;
}
