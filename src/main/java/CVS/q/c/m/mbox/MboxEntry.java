/*
 * Holds one run found by MboxIndicator.buildEntries: its boundary bars, its direction, its bar
 * count and its summed volume. None of these can be changed after construction.
 */
package CVS.q.c.m.mbox;

import CVS.chart.PriceBar;

import java.util.Objects;

public class MboxEntry {
    private Object start;
    private Object end;
    private boolean bullish;
    private int length;
    private long volume;

    public MboxEntry(MboxIndicator owner, Object start, Object end, boolean bullish, int length, long volume) {
        // The owner is only checked for null and is not stored.
        Objects.requireNonNull(owner);
        this.start = start;
        this.end = end;
        this.bullish = bullish;
        this.length = length;
        this.volume = volume;
    }

    public Object getStart() {
        return start;
    }

    /**
     * The end bar has the lower index and the start bar the higher one, as buildEntries passes
     * them. With end at index 10 and start at 12, bars 10, 11 and 12 are covered. Anything that is
     * not a PriceBar is never covered.
     */
    public boolean covers(Object t) {
        if (!(t instanceof PriceBar))
            return false;
        PriceBar sign = (PriceBar) t;
        PriceBar ask = (PriceBar) end;
        PriceBar bid = (PriceBar) start;
        return ask.index <= sign.index && bid.index >= sign.index;
    }

    public boolean isBullish() {
        return bullish;
    }

    public int getLength() {
        return length;
    }

    public long getVolume() {
        return volume;
    }
}
