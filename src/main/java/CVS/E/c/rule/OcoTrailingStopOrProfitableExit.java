/*
 * Two-leg bracket exit with a trailing-stop leg followed by a profitable leg, both created as
 * default exits when BracketExit builds its legs.
 */
package CVS.E.c.rule;

import CVS.collections.ObjectList;
import CVS.contingency.OrderType;

public class OcoTrailingStopOrProfitableExit extends BracketExit {
    static final String key = OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT.getLookupName();
    static final OrderType trailingStopLeg = OrderType.TRAILING_STOP_EXIT;
    static final OrderType profitableLeg = OrderType.PROFITABLE_EXIT;
    private int quantity5;
    public OcoTrailingStopOrProfitableExit() {
        this(0,0,0,0);
    }

    public OcoTrailingStopOrProfitableExit(int startPrice, int endPrice, int quantity, int quantity5) {
        super(startPrice, endPrice, quantity);
        this.quantity5 = quantity5;
    }

    @Override
    public int getLegCount() {
        return 2;
    }

    /**
     * The super constructor calls this before quantity5 is assigned; the static leg types it adds
     * are already initialized, and their order sets the leg order.
     */
    @Override
    public ObjectList createLegTemplate() {
        ObjectList template = new ObjectList(2);
        template.add(trailingStopLeg);
        template.add(profitableLeg);
        return template;
    }

}
