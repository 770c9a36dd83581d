/*
 * Profitable exit split into parts, storing a LimitMode target, its own quantity, sequence, split
 * count, offset and minimum beyond Exit's price range.
 */
package CVS.E.c.rule;

import CVS.chart.overlay.LimitMode;
import CVS.contingency.OrderType;

public class SplitProfitableExit extends Exit {
    static final String key = OrderType.SPLIT_PROFITABLE_EXIT.getLookupName();
    private LimitMode target;
    private int quantity7;
    private int sequence;
    private boolean active10;
    private int offset;
    private int splitCount;
    private int minimum;

    /**
     * Nine zero or null arguments; the fourth, null, is the target.
     */
    public SplitProfitableExit() {
        this(0,0,0,null,0,0, 0,0,0);
    }

    /**
     * Parameter order differs from field order: the last three are splitCount, offset and minimum,
     * so a call ending 4, 2, 1 sets four splits, offset 2 and minimum 1.
     */
    public SplitProfitableExit(int startPrice, int endPrice, int quantity, LimitMode target, int quantity7, int sequence, int splitCount, int offset, int minimum) {
        super(startPrice, endPrice, quantity);
        this.target = target;
        this.quantity7 = quantity7;
        this.sequence = sequence;
        this.splitCount = splitCount;
        this.offset = offset;
        this.minimum = minimum;
        this.active10 = false;
    }

    public OrderType getType() {
        return OrderType.SPLIT_PROFITABLE_EXIT;
    }

    public LimitMode getTarget() {
        return this.target;
    }

    public int getQuantity() {
        return this.quantity7;
    }

    public int getSequence() {
        return this.sequence;
    }

    public int getOffset() {
        return offset;
    }

    public int getSplitCount() {
        return splitCount;
    }
}
