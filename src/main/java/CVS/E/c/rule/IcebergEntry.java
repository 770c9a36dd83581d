/*
 * Iceberg entry rule that holds side, limit and stop prices, display size, variance and sequence
 * as plain values, and exposes no getters.
 */
package CVS.E.c.rule;

import CVS.order.Side;
import CVS.contingency.OrderType;

public final class IcebergEntry extends Entry {
    /**
     * RuleFactory.createAction matches XML node codes against this lookup name to build an
     * IcebergOrder.
     */
    static final String key = OrderType.ICEBERG.getLookupName();
    private Side contract;
    private int limitPrice;
    private int stopPrice;
    private int displaySize;
    private int variance;
    private boolean active2;
    private int sequence;

    public IcebergEntry() {
        this(null,0,0,0,0,0);
    }

    public IcebergEntry(Side contract, int limitPrice, int stopPrice, int displaySize, int variance, int sequence) {
        this.contract = contract;
        this.limitPrice = limitPrice;
        this.stopPrice = stopPrice;
        this.displaySize = displaySize;
        this.variance = variance;
        this.sequence = sequence;
        this.active2 = false;
    }


}
