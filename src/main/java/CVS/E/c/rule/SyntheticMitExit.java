/*
 * Synthetic MIT exit rule that adds its own quantity and a sequence to Exit's price range.
 */
package CVS.E.c.rule;

import CVS.contingency.OrderType;

public class SyntheticMitExit extends Exit {
    static final String key = OrderType.SYNTHETIC_MIT_EXIT.getLookupName();
    private int quantity9;
    private int sequence;
    private boolean active12;

    public SyntheticMitExit() {
        this(0,0,0,0,0);
    }

    public SyntheticMitExit(int startPrice, int endPrice, int quantity, int quantity9, int sequence) {
        super(startPrice, endPrice, quantity);
        this.quantity9 = quantity9;
        this.sequence = sequence;
        this.active12 = false;
    }

    /**
     * Returns quantity9, the fourth constructor argument, not Exit's quantity.
     */
    public int getQuantity() {
        return this.quantity9;
    }
}
