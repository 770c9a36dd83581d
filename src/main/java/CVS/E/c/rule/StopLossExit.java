/*
 * Stop-loss exit rule that adds a schedule, its own quantity, a StopMode trigger, a sequence and
 * an offset to Exit's price range.
 */
package CVS.E.c.rule;

import CVS.chart.overlay.StopMode;
import CVS.contingency.OrderType;

public class StopLossExit extends Exit {
    static final String key = OrderType.STOP_LOSS_EXIT.getLookupName();
    /**
     * Written fully qualified because the imported OrderType is CVS.contingency.OrderType, used
     * for key and getType; this one is a different type.
     */
    private CVS.order.OrderType schedule;
    private int quantity8;
    private StopMode trigger;
    private int sequence;
    private boolean active11;
    private int offset;

    public StopLossExit() {
        this(0,0,0,null,0,null,0,0);
    }

    public StopLossExit(int startPrice, int endPrice, int quantity, CVS.order.OrderType schedule, int quantity8, StopMode trigger, int sequence, int offset) {
        super(startPrice, endPrice, quantity);
        this.schedule = schedule;
        this.quantity8 = quantity8;
        this.trigger = trigger;
        this.sequence = sequence;
        this.offset = offset;
        this.active11 = false;
    }

    public OrderType getType() {
        return OrderType.STOP_LOSS_EXIT;
    }

    public CVS.order.OrderType getSchedule() {
        return schedule;
    }

    /**
     * Returns quantity8, the fifth constructor argument, not the quantity given to Exit.
     */
    public int getQuantity() {
        return this.quantity8;
    }

    public StopMode getTrigger() {
        return this.trigger;
    }

    public int getSequence() {
        return this.sequence;
    }

}
