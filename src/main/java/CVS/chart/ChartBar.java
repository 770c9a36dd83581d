/*
 * A price bar with a start time and a bar count, both zero by default.
 */
package CVS.chart;

class ChartBar extends PriceBar {

    public long startTime = 0;
    public int barCount = 0;

}
