/*
 * Mutable record of one price bar's prices, volume, open interest, trade count, flags and status.
 * Prices start as NaN and counters at zero; getValue selects a price by PriceField, copyFrom
 * overwrites every field from another bar, and equalsBar compares every field.
 */
package CVS.chart;

/**
 * Holds the fields of a single price bar.
 */
public class PriceBar
{
    public int index;
    public double high = Double.NaN;
    public double low = Double.NaN;
    public double first = Double.NaN;
    public double last = Double.NaN;
    public double prevSettlement = Double.NaN;
    public byte flags = 0;
    public long timestamp = 0;
    public long volume = 0;
    public long openInterest = 0;
    public int tradeCount = 0;
    public int status = 0;

    public double getValue(PriceField field)
    {
        // A null field throws NullPointerException at this switch.
        switch (field)
        {
            case HIGH:
                return high;
            case LOW:
                return low;
            case FIRST:
                return first;
            case LAST:
                return last;
            case PREV_SETTLEMENT:
                return prevSettlement;
        }
        // Reached only by a PriceField constant with no case; all five current constants have one.
        return Double.NaN;
    }

    public void copyFrom(PriceBar other)
    {
        // A null or identical bar leaves this one unchanged.
        if (other == null || other == this)
            return;

        index = other.index;
        high = other.high;
        low = other.low;
        first = other.first;
        last = other.last;
        prevSettlement = other.prevSettlement;
        flags = other.flags;
        timestamp = other.timestamp;
        volume = other.volume;
        openInterest = other.openInterest;
        tradeCount = other.tradeCount;
        status = other.status;
    }

    public boolean equalsBar(PriceBar other)
    {
        if (other == null)
            return false;

        if (other == this)
            return true;

        // Prices use ==, so a NaN never equals itself: two fresh bars are unequal unless every
        // price has been set.
        if (index != other.index)
            return false;
        if (high != other.high)
            return false;
        if (low != other.low)
            return false;
        if (first != other.first)
            return false;
        if (last != other.last)
            return false;
        if (prevSettlement != other.prevSettlement)
            return false;
        if (flags != other.flags)
            return false;
        if (timestamp != other.timestamp)
            return false;
        if (volume != other.volume)
            return false;
        if (openInterest != other.openInterest)
            return false;
        if (tradeCount != other.tradeCount)
            return false;
        if (status != other.status)
            return false;

        return true;
    }
}
