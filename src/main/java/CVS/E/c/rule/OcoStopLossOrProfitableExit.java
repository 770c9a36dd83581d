/*
 * Two-leg bracket exit pairing a stop-loss exit with a profitable exit; BracketExit builds the
 * legs from the template below.
 */
package CVS.E.c.rule;

import CVS.collections.ObjectList;
import CVS.contingency.OrderType;

public class OcoStopLossOrProfitableExit extends BracketExit {
    static final String key = OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT.getLookupName();
    static final OrderType stopLossLeg = OrderType.STOP_LOSS_EXIT;
    static final OrderType profitableLeg = OrderType.PROFITABLE_EXIT;
    private int quantity3;

    public OcoStopLossOrProfitableExit() {
        this(0,0,0,0);
    }

    public OcoStopLossOrProfitableExit(int startPrice, int endPrice, int quantity, int quantity3) {
        super(startPrice, endPrice, quantity);
        this.quantity3 = quantity3;
    }

    @Override
    public int getLegCount() {
        return 2;
    }

    /**
     * Called during super construction, before quantity3 is assigned, so it relies only on the
     * static leg types; stop loss becomes the first leg.
     */
    @Override
    public ObjectList createLegTemplate() {
        ObjectList template;
        template = new ObjectList(2);
        template.add(this.stopLossLeg);
        template.add(this.profitableLeg);
        return template;
    }


}
