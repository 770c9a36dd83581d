/*
 * Timed entry rule storing side, quantity, a schedule order type, a duration in seconds, a start
 * hour and minute, and a sequence, with getters for all but sequence.
 */
package CVS.E.c.rule;

import CVS.order.Side;
import CVS.contingency.OrderType;

public final class TimedEntry extends Entry {
    static final String key = OrderType.TIMED_ENTRY.getLookupName();
    private Side contract;
    private int quantity;
    /**
     * Written fully qualified because the imported OrderType is the contingency type used for key.
     */
    private CVS.order.OrderType schedule;
    private int durationSeconds;
    private int startHour;
    private int startMinute;
    private int sequence;
    private boolean active7;

    public TimedEntry() {
        this(null,0,null,0,0,0,0);
    }

    /**
     * Values are stored unchecked, so a startHour of 25 or a negative duration is kept as given.
     */
    public TimedEntry(Side contract, int quantity, CVS.order.OrderType schedule, int durationSeconds, int startHour, int startMinute, int sequence) {
        this.contract = contract;
        this.quantity = quantity;
        this.schedule = schedule;
        this.durationSeconds = durationSeconds;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.sequence = sequence;
        this.active7 = false;
    }

    public Side getContract() {
        return contract;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public CVS.order.OrderType getSchedule() {
        return this.schedule;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }
}
