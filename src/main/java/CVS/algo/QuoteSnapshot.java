/*
 * Collects a partial set of quote fields (status, prices, values and timestamps) for one owner and
 * source, then applies them to the owner when run as a queued action. Each field group is an array
 * created on first set, indexed by the enum's ordinal and sized by the matching Quote count. The
 * setters, getters and release lock the instance, so a writer thread and the queue thread see
 * consistent data. Unset entries are marked as NaN, zero or null, and the listing methods use
 * those markers to report which fields were set.
 */
package CVS.algo;

import CVS.LifecycleObject;

import java.util.Date;

import qst.trading.bridge.EQuotePrice;
import qst.trading.bridge.EQuoteStatus;
import qst.trading.bridge.EQuoteTimestamp;
import qst.trading.bridge.EQuoteValue;

public class QuoteSnapshot extends LifecycleObject implements Action2 {
    // fields
    private Quote p_Owner;
    private long p_SourceId;
    private EQuoteStatus p_Status;

    // prices
    private double[] p_Prices;
    // values
    private long[] p_Values;
    // timestamps
    private Date[] p_Times;

    public QuoteSnapshot(Quote owner, long sourceId) {
        p_Owner = owner;
        p_SourceId = sourceId;

        p_Status = null;
        p_Prices = null;
        p_Values = null;
        p_Times = null;
    }

    @Override
    public synchronized void release() {
        if (isReleased2())
            return;
        p_Status = null;

        p_Prices = null;
        p_Values = null;
        p_Times = null;

        p_Owner = null;

        super.release();
    }

    public Quote getOwner() {
        return p_Owner;
    }

    @Override
    public void run() {
        Quote owner = p_Owner;
        if (owner == null)
            return;

        // Runs without the lock; release clears the owner, so a released snapshot applies nothing.
        owner.applyRuntimeUpdate(this);
    }

    public synchronized void setStatus(EQuoteStatus status) {
        p_Status = status;
    }

    public synchronized void setPrice(EQuotePrice price, double value) {
        if (p_Prices == null) {
            // Filled with NaN so getPrices can tell unset prices from a real 0.0 price.
            p_Prices = new double[Quote.PRICE_COUNT];
            for (int iCount = 0; iCount < p_Prices.length; iCount++)
                p_Prices[iCount] = Double.NaN;
        }
        // Setting a price to NaN makes it count as unset again.
        p_Prices[price.ordinal()] = value;
    }

    public synchronized void setValue(EQuoteValue value, long lValue) {
        // Values use 0 as the unset marker, so a value set to 0 is not listed by getQuoteValues.
        if (p_Values == null)
            p_Values = new long[Quote.VALUE_COUNT];
        p_Values[value.ordinal()] = lValue;
    }

    public synchronized void setTimestamp(EQuoteTimestamp timestamp, Date date) {
        // Null is the unset marker; setting a null date drops the timestamp from getTimestamps.
        if (p_Times == null)
            p_Times = new Date[Quote.TIMESTAMP_COUNT];
        p_Times[timestamp.ordinal()] = date;
    }

    public synchronized EQuoteStatus getStatus() {
        return p_Status;
    }

    public synchronized double getPrice(EQuotePrice price) {
        if (p_Prices != null)
            return p_Prices[price.ordinal()];
        // Returns NaN, the same as an unset entry, when no price was ever set.
        return Double.NaN;
    }

    public synchronized long getValue(EQuoteValue value) {
        if (p_Values != null)
            return p_Values[value.ordinal()];
        return 0;
    }

    public synchronized Date getTimestamp(EQuoteTimestamp timestamp) {
        if (p_Times != null)
            return p_Times[timestamp.ordinal()];
        return null;
    }

    public synchronized EQuotePrice[] getPrices() {
        // Null, not an empty array, when no price was ever set; an array holding only NaNs gives
        // an empty array.
        if (p_Prices == null)
            return null;

        // count the number of set entries
        int nCount = 0;
        int iCount = 0;
        // count first
        for (iCount = 0; iCount < p_Prices.length; iCount++)
            if (!Double.isNaN(p_Prices[iCount]))
                nCount++;

        EQuotePrice[] årgResult = new EQuotePrice[nCount];
        EQuotePrice[] vPrices = EQuotePrice.values();
        int jCount = 0;
        // The second pass maps each set index back to its enum constant, so array index must equal
        // ordinal; e.g. prices set at ordinals 0 and 2 yield a two-element array of those
        // constants in ordinal order.
        for (iCount = 0; iCount < p_Prices.length; iCount++)
            if (!Double.isNaN(p_Prices[iCount])) {
                årgResult[jCount] = vPrices[iCount];
                jCount++;
            }
        return årgResult;
    }

    public synchronized EQuoteValue[] getQuoteValues() {
        if (p_Values == null)
            return null;

        // count the number of non zero entries
        int nCount = 0;
        int iCount = 0;
        // count first
        for (iCount = 0; iCount < p_Values.length; iCount++)
            if (p_Values[iCount] != 0)
                nCount++;

        EQuoteValue[] årgResult = new EQuoteValue[nCount];
        EQuoteValue[] vValues = EQuoteValue.values();
        int jCount = 0;
        for (iCount = 0; iCount < p_Values.length; iCount++)
            if (p_Values[iCount] != 0) {
                årgResult[jCount] = vValues[iCount];
                jCount++;
            }
        return årgResult;
    }

    public synchronized EQuoteTimestamp[] getTimestamps() {
        if (p_Times == null)
            return null;

        // count the number of non null entries
        int nCount = 0;
        int iCount = 0;
        // count first
        for (iCount = 0; iCount < p_Times.length; iCount++)
            if (p_Times[iCount] != null)
                nCount++;

        EQuoteTimestamp[] årgResult = new EQuoteTimestamp[nCount];
        EQuoteTimestamp[] vValues = EQuoteTimestamp.values();
        int jCount = 0;
        for (iCount = 0; iCount < p_Times.length; iCount++)
            if (p_Times[iCount] != null) {
                årgResult[jCount] = vValues[iCount];
                jCount++;
            }
        return årgResult;
    }
}
