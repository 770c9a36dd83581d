/*
 * Trailing stop exit rule that adds a schedule, its own quantity, a StopMode trigger, a sequence,
 * trail distance, limit price, minimum and offset to Exit's price range, plus a triggered flag.
 */
package CVS.E.c.rule;

import CVS.chart.overlay.StopMode;
import CVS.contingency.OrderType;

public class TrailingStopExit extends Exit {
    static final String key = OrderType.TRAILING_STOP_EXIT.getLookupName();
    /**
     * Written fully qualified because the imported OrderType is the contingency type returned by
     * getType.
     */
    private CVS.order.OrderType schedule;
    private int quantity12;
    private StopMode trigger;
    private int sequence;
    private boolean active15;
    private boolean triggered;
    private int offset;
    private int minimum;
    private int trailDistance;
    private int limitPrice;

    /**
     * Ten arguments; the nulls in fourth and sixth place are schedule and trigger.
     */
    public TrailingStopExit() {
        this(0,0,0,null,0,null,0,0,0, 0);
    }

    /**
     * The last four parameters are sequence, trailDistance, limitPrice and minimum, so a call
     * ending 1, 4, 105, 2 gives sequence 1, distance 4, limit 105 and minimum 2; triggered and
     * active15 start false.
     */
    public TrailingStopExit(int startPrice, int endPrice, int quantity, CVS.order.OrderType schedule, int quantity12, StopMode trigger, int sequence, int trailDistance, int limitPrice, int minimum) {
        super(startPrice, endPrice, quantity);
        this.schedule = schedule;
        this.quantity12 = quantity12;
        this.trigger = trigger;
        this.sequence = sequence;
        this.trailDistance = trailDistance;
        this.limitPrice = limitPrice;
        this.active15 = false;
        this.minimum = minimum;
        this.triggered = false;
    }

    public OrderType getType() {
        return OrderType.TRAILING_STOP_EXIT;
    }

    public CVS.order.OrderType getSchedule() {
        return schedule;
    }

    public int getQuantity() {
        return this.quantity12;
    }

    public StopMode getTrigger() {
        return trigger;
    }

    public int getSequence() {
        return this.sequence;
    }

    public int getTrailDistance() {
        return this.trailDistance;
    }

    public int getLimitPrice() {
        return this.limitPrice;
    }

    public boolean isTriggered() {
        return this.triggered;
    }

    public int getOffset() {
        return this.offset;
    }
}
