/*
 * A PriceBar plus firstTime, a start time that VolumeChart records.
 */
package CVS.chart;

class VolumeBar extends PriceBar {
    public long firstTime = 0;

    VolumeBar() {
    }
}
