/*
 * Synthetic stop entry rule storing side, quantity, stop price and sequence; the getters cover all
 * but sequence.
 */
package CVS.E.c.rule;

import CVS.order.Side;
import CVS.contingency.OrderType;

public final class SyntheticStopEntry extends Entry {
    static final String key = OrderType.SYNTHETIC_STOP_ENTRY.getLookupName();
    private Side contract;
    private int quantity;
    private int stopPrice;
    private int sequence;
    private boolean active6;

    /**
     * No-argument form used by RuleFactory: null side, and zero quantity, stop price and sequence.
     */
    public SyntheticStopEntry() {
        this(null,0,0,0);
    }

    public SyntheticStopEntry (Side contract, int quantity, int stopPrice, int sequence) {
        this.contract = contract;
        this.quantity = quantity;
        this.stopPrice = stopPrice;
        this.sequence = sequence;
        this.active6 = false;
    }

    public Side getContract() {
        return contract;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public int getStopPrice() {
        return this.stopPrice;
    }
}
