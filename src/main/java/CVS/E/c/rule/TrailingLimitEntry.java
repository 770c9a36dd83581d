/*
 * Trailing limit entry rule storing side, quantity, trail distance, limit price, start price and
 * sequence, with getters for all but sequence.
 */
package CVS.E.c.rule;

import CVS.order.Side;
import CVS.contingency.OrderType;

public final class TrailingLimitEntry extends Entry {
    static final String key = OrderType.TRAILING_LIMIT.getLookupName();
    private Side contract;
    private int quantity;
    private int trailDistance;
    private int limitPrice;
    /**
     * This class keeps its own start price, since Entry, unlike Exit, holds no price range.
     */
    private int startPrice;
    private int sequence;
    private boolean active8;

    public TrailingLimitEntry() {
        this(null,0,0,0,0,0);
    }

    /**
     * Argument order is trail distance, then limit price, then start price; for example (side, 5,
     * 3, 100, 98, 1) sets trailDistance 3, limitPrice 100 and startPrice 98.
     */
    public TrailingLimitEntry(Side contract, int quantity, int trailDistance, int limitPrice, int startPrice, int sequence) {
        this.contract = contract;
        this.quantity = quantity;
        this.trailDistance = trailDistance;
        this.limitPrice = limitPrice;
        this.startPrice = startPrice;
        this.sequence = sequence;
        this.active8 = false;
    }

    public Side getContract() {
        return this.contract;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public int getTrailDistance() {
        return this.trailDistance;
    }

    public int getLimitPrice() {
        return limitPrice;
    }

    public int getStartPrice() {
        return startPrice;
    }

}
