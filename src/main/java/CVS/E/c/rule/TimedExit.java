/*
 * Timed exit rule that adds its own quantity, a sequence, a schedule order type, a duration in
 * seconds and an offset to Exit's price range.
 */
package CVS.E.c.rule;

import CVS.contingency.OrderType;

public class TimedExit extends Exit {
    static final String key = OrderType.TIMED_EXIT.getLookupName();
    private CVS.order.OrderType schedule;
    private int quantity11;
    private int sequence;
    private boolean active14;
    private int offset;
    private int durationSeconds;

    /**
     * Arguments follow the constructor's order, so the sixth, null, is schedule, and quantity11
     * and sequence are the fourth and fifth zeros.
     */
    public TimedExit() {
        this(0,0,0,0,0, null,0,0);
    }

    public TimedExit(int startPrice, int endPrice, int quantity, int quantity11, int sequence, CVS.order.OrderType schedule, int durationSeconds, int offset
    ) {
        super(startPrice, endPrice, quantity);
        this.quantity11 = quantity11;
        this.sequence = sequence;
        this.schedule = schedule;
        this.durationSeconds = durationSeconds;
        this.offset = offset;
        this.active14 = false;
    }

    /**
     * Returns the contingency TIMED_EXIT, a different type from the order type that getSchedule
     * returns.
     */
    public OrderType getType() {
        return OrderType.TIMED_EXIT;
    }

    public int getQuantity() {
        return this.quantity11;
    }

    public int getSequence() {
        return this.sequence;
    }

    public CVS.order.OrderType getSchedule() {
        return schedule;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }
}
