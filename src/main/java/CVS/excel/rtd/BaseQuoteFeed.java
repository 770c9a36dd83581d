/*
 * Keeps the latest price, time and size values of one contract in three arrays indexed by enum
 * ordinal, and passes batches of changed fields to an UpdateListener. A subclass turns each
 * incoming QuoteField into a slot with toPriceField, toTimeField or toSizeField and stores the
 * value with the matching setter. It later calls fireUpdate with the lists of touched fields and a
 * market state. Getters read the arrays directly, so a reader sees whatever the last setter wrote.
 * After release drops the listener, fireUpdate does nothing.
 */
package CVS.excel.rtd;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract2.Contract;

public class BaseQuoteFeed
extends LifecycleObject {
    private Contract contract;
    private UpdateListener listener;
    /**
     * Each array is sized to its enum's constant count, so every ordinal has a slot. Before any
     * setPrice, a price slot holds 0.0, not NaN.
     */
    private double[] prices;
    private long[] times;
    private long[] sizes;
    /**
     * Stays null until a subclass calls setMarketState.
     */
    private MarketState marketState;

    protected BaseQuoteFeed(Contract contract, UpdateListener updateListener) {
        this.contract = contract;
        this.listener = updateListener;
        this.prices = new double[PriceField.values().length];
        this.times = new long[TimeField.values().length];
        this.sizes = new long[SizeField.values().length];
        this.marketState = null;
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.listener = null;
        super.release();
    }

    /**
     * PREV_SETTLEMENT maps to PREVIOUS, and every other price field keeps its name. Any non-price
     * field yields null, which setPrice then ignores.
     */
    protected PriceField toPriceField(QuoteField quoteField) {
        if (quoteField == QuoteField.ASK) {
            return PriceField.ASK;
        }
        if (quoteField == QuoteField.BID) {
            return PriceField.BID;
        }
        if (quoteField == QuoteField.LAST) {
            return PriceField.LAST;
        }
        if (quoteField == QuoteField.NET_CHANGE) {
            return PriceField.NET_CHANGE;
        }
        if (quoteField == QuoteField.HIGH) {
            return PriceField.HIGH;
        }
        if (quoteField == QuoteField.LOW) {
            return PriceField.LOW;
        }
        if (quoteField == QuoteField.SETTLEMENT) {
            return PriceField.SETTLEMENT;
        }
        if (quoteField == QuoteField.PREV_SETTLEMENT) {
            return PriceField.PREVIOUS;
        }
        if (quoteField == QuoteField.OPEN) {
            return PriceField.OPEN;
        }
        if (quoteField == QuoteField.CLOSE) {
            return PriceField.CLOSE;
        }
        return null;
    }

    /**
     * Maps EXP_DATE to EXPIRATION, LAST_TS to LAST and TIMESTAMP to UPDATE. Any other field yields
     * null.
     */
    protected TimeField toTimeField(QuoteField quoteField) {
        if (quoteField == QuoteField.EXP_DATE) {
            return TimeField.EXPIRATION;
        }
        if (quoteField == QuoteField.LAST_TS) {
            return TimeField.LAST;
        }
        if (quoteField == QuoteField.TIMESTAMP) {
            return TimeField.UPDATE;
        }
        return null;
    }

    protected SizeField toSizeField(QuoteField quoteField) {
        if (quoteField == QuoteField.ASK_SIZE) {
            return SizeField.ASK_SIZE;
        }
        if (quoteField == QuoteField.BID_SIZE) {
            return SizeField.BID_SIZE;
        }
        if (quoteField == QuoteField.LAST_SIZE) {
            return SizeField.LAST_SIZE;
        }
        if (quoteField == QuoteField.OPEN_INTEREST) {
            return SizeField.OPEN_INTEREST;
        }
        if (quoteField == QuoteField.VOLUME) {
            return SizeField.VOLUME;
        }
        return null;
    }

    public double getPrice(PriceField priceField) {
        // A null field reads as NaN, the same value LiveQuoteFeed stores for a missing price.
        return priceField == null ? Double.NaN : this.prices[priceField.ordinal()];
    }

    protected void setPrice(PriceField priceField, double d) {
        if (priceField == null) {
            return;
        }
        this.prices[priceField.ordinal()] = d;
    }

    public long getTime(TimeField timeField) {
        // A null field reads as 0, the same value an unset slot holds.
        return timeField == null ? 0L : this.times[timeField.ordinal()];
    }

    protected void setTime(TimeField timeField, long l) {
        if (timeField == null) {
            return;
        }
        this.times[timeField.ordinal()] = l;
    }

    public long getSize(SizeField sizeField) {
        return sizeField == null ? 0L : this.sizes[sizeField.ordinal()];
    }

    protected void setSize(SizeField sizeField, long l) {
        if (sizeField == null) {
            return;
        }
        this.sizes[sizeField.ordinal()] = l;
    }

    public MarketState getMarketState() {
        return this.marketState;
    }

    protected void setMarketState(MarketState marketState) {
        this.marketState = marketState;
    }

    protected void fireUpdate(ObjectListView objectListView, ObjectListView objectListView2, ObjectListView objectListView3, MarketState marketState) {
        // The field is copied once so that a concurrent release that nulls it between the check
        // and the call cannot cause a NullPointerException.
        UpdateListener listener = this.listener;
        if (listener != null) {
            listener.onUpdate(objectListView, objectListView2, objectListView3, marketState);
        }
    }
}
