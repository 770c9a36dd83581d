/*
 * Price bar that also carries a millisecond timestamp, copied from another TimestampedData or set
 * to the current system time when copying from a plain PriceBar.
 */
package CVS.chart;

public class TimestampedData extends PriceBar {
    
    public long timestamp3 = 0L;
    
    @Override
    public void copyFrom(PriceBar data) {
        super.copyFrom(data);
        if (data instanceof TimestampedData) {
            TimestampedData tsData = (TimestampedData) data;
            timestamp3 = tsData.timestamp3;
        } else {
            timestamp3 = System.currentTimeMillis();
        }
    }

    @Override
    public boolean equalsBar(PriceBar bar) {
        // Timestamps are compared only when the other bar is also timestamped, so a plain PriceBar
        // that matches on the base fields counts as equal.
        if (!super.equalsBar(bar)) {
            return (false);
        }
        if ((bar instanceof TimestampedData)) {
            TimestampedData tsData = (TimestampedData) bar;
            return timestamp3 == tsData.timestamp3;
        }
        return (true);
    }
}
