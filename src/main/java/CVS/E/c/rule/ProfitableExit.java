/*
 * Profitable exit rule that adds a LimitMode target, its own quantity and a sequence to the price
 * range kept by Exit.
 */
package CVS.E.c.rule;

import CVS.chart.overlay.LimitMode;
import CVS.contingency.OrderType;

public class ProfitableExit extends Exit {
    static final String key = OrderType.PROFITABLE_EXIT.getLookupName();
    private LimitMode target;
    private int quantity6;
    private int sequence;
    private boolean active9;

    public ProfitableExit() {
        this(0,0,0,null,0,0);
    }

    public ProfitableExit(int startPrice, int endPrice, int quantity, LimitMode target, int quantity6, int sequence) {
        super(startPrice, endPrice, quantity);
        this.target = target;
        this.quantity6 = quantity6;
        this.sequence = sequence;
        this.active9 = false;
    }

    public OrderType getType() {
        return OrderType.PROFITABLE_EXIT;
    }

    public LimitMode getTarget() {
        return this.target;
    }

    /**
     * Returns quantity6, the value given as the fifth constructor argument, not the quantity
     * passed to Exit.
     */
    public int getQuantity() {
        return this.quantity6;
    }

}
