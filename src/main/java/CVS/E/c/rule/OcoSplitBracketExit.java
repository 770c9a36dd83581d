/*
 * Two-leg bracket exit whose legs are a stop-loss exit and a split profitable exit, built by the
 * BracketExit constructor from the template below.
 */
package CVS.E.c.rule;

import CVS.collections.ObjectList;
import CVS.contingency.OrderType;

public class OcoSplitBracketExit extends BracketExit {
    static final String key = OrderType.OCO_SPLIT_BRACKET_EXIT.getLookupName();
    static final OrderType stopLossLeg = OrderType.STOP_LOSS_EXIT;
    static final OrderType splitLeg = OrderType.SPLIT_PROFITABLE_EXIT;
    private int quantity2;

    public OcoSplitBracketExit() {
        this(0,0,0,0);
    }

    public OcoSplitBracketExit(int startPrice, int endPrice, int quantity, int quantity2) {
        super(startPrice, endPrice, quantity);
        this.quantity2 = quantity2;
    }

    @Override
    public int getLegCount() {
        return 2;
    }

    /**
     * Runs inside the super constructor, before quantity2 is set; it reads only static leg types,
     * and their add order fixes the leg order.
     */
    @Override
    public ObjectList createLegTemplate() {
        ObjectList template = new ObjectList(2);
        template.add(this.stopLossLeg);
        template.add(this.splitLeg);
        return template;
    }
}
