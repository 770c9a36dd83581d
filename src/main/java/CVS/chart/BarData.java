/*
 * Plain holder for one bar's time, tick count, price, volume and a flag.
 */
package CVS.chart;

class BarData
{
    long time;
    int tickCount;
    double price;
    long volume;
    boolean flagged;
}
