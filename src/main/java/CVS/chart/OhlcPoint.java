/*
 * Price bar extended with its first-tick time and merged tick count.
 */
package CVS.chart;

class OhlcPoint extends PriceBar {

    public long firstTime = 0L;
    public long count;


    OhlcPoint() {}
}
