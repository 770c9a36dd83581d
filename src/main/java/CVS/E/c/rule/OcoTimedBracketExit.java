/*
 * Three-leg bracket exit whose template lists a profitable, a stop-loss and a timed exit, in that
 * order, each instantiated by BracketExit through RuleFactory.
 */
package CVS.E.c.rule;

import CVS.collections.ObjectList;
import CVS.contingency.OrderType;

public class OcoTimedBracketExit extends BracketExit {
    static final String key = OrderType.OCO_TIMED_BRACKET_EXIT.getLookupName();
    static final OrderType profitableLeg = OrderType.PROFITABLE_EXIT;
    static final OrderType stopLossLeg = OrderType.STOP_LOSS_EXIT;
    static final OrderType timedLeg = OrderType.TIMED_EXIT;
    private int quantity4;

    public OcoTimedBracketExit() {
        this(0,0,0,0);
    }

    public OcoTimedBracketExit(int startPrice, int endPrice, int quantity, int quantity4) {
        super(startPrice, endPrice, quantity);
        this.quantity4 = quantity4;
    }

    /**
     * Matches the three types added in createLegTemplate.
     */
    @Override
    public int getLegCount() {
        return 3;
    }

    /**
     * Invoked from the BracketExit constructor while quantity4 is still 0, so only static fields
     * are read.
     */
    @Override
    public ObjectList createLegTemplate() {
        ObjectList template = new ObjectList(3);
        template.add(this.profitableLeg);
        template.add(this.stopLossLeg);
        template.add(this.timedLeg);
        return template;
    }
}
