/*
 * Names the five prices PriceBar.getValue can return.
 */
package CVS.chart;

public enum PriceField
{
    HIGH,
    LOW,
    FIRST,
    LAST,
    PREV_SETTLEMENT
}
