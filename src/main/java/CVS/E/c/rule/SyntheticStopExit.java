/*
 * Synthetic stop exit rule that adds its own quantity and sequence to Exit's price range.
 */
package CVS.E.c.rule;

import CVS.contingency.OrderType;

public class SyntheticStopExit extends Exit {
    static final String key = OrderType.SYNTHETIC_STOP_EXIT.getLookupName();
    private int quantity10;
    private int sequence;
    private boolean active13;

    public SyntheticStopExit() {
        this(0,0,0,0,0);
    }

    public SyntheticStopExit(int startPrice, int endPrice, int quantity, int quantity10, int sequence) {
        super(startPrice, endPrice, quantity);
        this.quantity10 = quantity10;
        this.sequence = sequence;
        this.active13 = false;
    }

    /**
     * Returns quantity10, the fourth constructor argument, not Exit's quantity.
     */
    public int getQuantity() {
        return this.quantity10;
    }
}
