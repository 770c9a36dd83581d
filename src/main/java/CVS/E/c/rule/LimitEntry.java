/*
 * Limit entry rule storing side, quantity, limit price and sequence; the no-argument form used by
 * RuleFactory leaves them null or zero.
 */
package CVS.E.c.rule;

import CVS.order.Side;
import CVS.contingency.OrderType;

public final class LimitEntry extends Entry {
    /**
     * Node code that RuleFactory.createAction maps to a LimitOrder.
     */
    static final String key = OrderType.LIMIT.getLookupName();
    private Side contract;
    private int quantity;
    private int limitPrice;
    private int sequence;
    private boolean active3;

    public LimitEntry() {
        this(null, 0, 0, 0);
    }

    public LimitEntry(Side contract, int quantity, int limitPrice, int sequence) {
        this.contract = contract;
        this.quantity = quantity;
        this.limitPrice = limitPrice;
        this.sequence = sequence;
        this.active3 = false;
    }

}
