/*
 * Synthetic MIT entry rule holding side, quantity, limit price and sequence, with getters for all
 * but sequence.
 */
package CVS.E.c.rule;

import CVS.order.Side;
import CVS.contingency.OrderType;

public final class SyntheticMitEntry extends Entry {
    static final String key = OrderType.SYNTHETIC_MIT_ENTRY.getLookupName();
    private Side contract;
    private int quantity;
    private int limitPrice;
    private int sequence;
    private boolean active5;

    /**
     * RuleFactory uses this form, which leaves side null and quantity, limit price and sequence at
     * 0.
     */
    public SyntheticMitEntry() {
        this(null,0,0,0);
    }

    public SyntheticMitEntry(Side contract, int quantity, int limitPrice, int sequence) {
        this.contract = contract;
        this.quantity = quantity;
        this.limitPrice = limitPrice;
        this.sequence = sequence;
        this.active5 = false;
    }

    public Side getContract() {
        return this.contract;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public int getLimitPrice() {
        return this.limitPrice;
    }
}
