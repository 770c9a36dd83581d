/*
 * Wraps a multi-leg order being edited for replacement and keeps three parallel per-leg arrays.
 * The arrays hold the order state's total and filled quantities, plus a delta equal to the
 * ticket's leg quantity minus the quantity the state still has open. Constructors seed these from
 * a CVSOrder, from another ticket, or both, with the order state winning when it is given.
 * setTimeInForce later absorbs new fills by shrinking the leg quantity, and setLegQuantity
 * recomputes the delta after an edit. Array and leg-quantity access go through a private lock.
 */
package CVS.r.order;

import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.TradeType;
import CVS.order.text.OeLogger;
import CVS.orderentry.OrderFactory;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/** Subclasses the MultiLegOrder and tracks, per leg, the total and filled quantities reported by the order state
 * together with the delta between the leg quantity and the remaining quantity.
 *
 *
 */
public class ReplacementTicket extends MultiLegOrder {

    public ReplacementTicket(CVSOrder order) {
        this(order, Double.NaN, null);
    }

    public ReplacementTicket(CVSOrder order, double lmtPrice) {
        this(order, lmtPrice, null);
    }

    public ReplacementTicket(CVSOrder order, double lmtPrice, OrderType type) {
        super(OrderFactory.fromState(order, lmtPrice, type));
        // The arrays are first sized from the superclass leg count; setLegCount below grows them
        // if the order reports more legs.
        deltas = new int[getLegCount()];
        totals = new int[getLegCount()];
        filled = new int[getLegCount()];
        // With no order state, all quantities stay 0 and orderId stays null.
        if (order == null) return;

        orderId = order.getThisOrderId();

        synchronized (lock) {
            // The arrays are grown before the loop indexes them by the order's leg count.
            setLegCount(order.getLegCount());

            for(int i = 0; i < order.getLegCount(); i++) {
                totals[i] = order.getTotalQty(i);
                filled[i] = order.getFilledQty(i);
                // For example, a leg quantity of 10 with 6 still open gives a delta of 4.
                deltas[i] = getLegQuantity(i) - order.getRemainingQty(i);
                OeLogger.logger.log("ReplacementTicket->constructor from #" + orderId + " " + describeLeg(i));
            }
        }
    }

    public ReplacementTicket(MultiLegOrder ticket, CVSOrder order) {
        super(ticket);
        OeLogger.logger.log("ReplacementTicket->construct(a) from ticket " + ticket);
        deltas = new int[ticket.getLegCount()];
        totals = new int[ticket.getLegCount()];
        filled = new int[ticket.getLegCount()];

        // Only another ReplacementTicket has quantities to copy; a plain MultiLegOrder leaves
        // totals, filled and deltas at 0.
        if (ticket instanceof ReplacementTicket) {
            ReplacementTicket rt = (ReplacementTicket) ticket;
            for (int i = 0; i < ticket.getLegCount(); i++) {
                totals[i] = rt.totals[i];
                filled[i] = rt.filled[i];
                deltas[i] = rt.deltas[i];
                OeLogger.logger.log("ReplacementTicket->constructor from ticket " + describeLeg(i));
            }
            orderId = rt.orderId;
            tradeTypes = rt.tradeTypes.clone();
        }

        // When an order state is given, it overwrites the id and any quantities copied above.
        if (order == null) return;
        orderId = order.getThisOrderId();

        synchronized (lock) {
            setLegCount(order.getLegCount());

            for(int i = 0; i < order.getLegCount(); i++) {
                totals[i] = order.getTotalQty(i);
                filled[i] = order.getFilledQty(i);
                deltas[i] = getLegQuantity(i) - order.getRemainingQty(i);
                OeLogger.logger.log("ReplacementTicket->constructor(b) from #" + orderId + " " + describeLeg(i));
            }
        }
    }

    /** A ticket from the order state that keeps the given auto-round flag. */
    public ReplacementTicket(CVSOrder order, boolean autoRound) {
        this(order);
        // This is set after the order-state constructor completes, so only the flag differs from a
        // plain ticket.
        this.autoRound = autoRound;
    }

    public ReplacementTicket(ReplacementTicket order) {
        super(order);
        // Cloning keeps the two tickets from sharing one trade-type array.
        tradeTypes = order.tradeTypes.clone();
        deltas = new int[order.getLegCount()];
        totals = new int[order.getLegCount()];
        filled = new int[order.getLegCount()];

        for(int i = 0; i < order.getLegCount(); i++) {
            totals[i] = order.totals[i];
            filled[i] = order.filled[i];
            deltas[i] = order.deltas[i];
            OeLogger.logger.log("ReplacementTicket->copyConstructor " + describeLeg(i));
        }

        orderId = order.orderId;
        autoRound = order.autoRound;
    }

    @Override
    public void setLegCount(int legCount) {
        super.setLegCount(legCount);
        // Growth keeps existing values, allocates one slot beyond the leg count, and never shrinks
        // the arrays.
        if (deltas.length < legCount) {
            int[] newDeltas = new int[legCount + 1];
            System.arraycopy(deltas, 0, newDeltas, 0, deltas.length);
            deltas = newDeltas;

            int[] newTotals = new int[legCount + 1];
            System.arraycopy(totals, 0, newTotals, 0, totals.length);
            totals = newTotals;

            int[] newFilled = new int[legCount + 1];
            System.arraycopy(filled, 0, newFilled, 0, filled.length);
            filled = newFilled;
        }
    }

    public TradeType getLegTradeType(int legIndex) {
        // Indexes past the array read as null instead of throwing.
        return legIndex < tradeTypes.length ? tradeTypes[legIndex] : null;
    }

    public void setLegTradeType(int legIndex, TradeType type) {
        // The array grows to exactly legIndex + 1, and the gaps stay null.
        if (tradeTypes.length <= legIndex) {
            TradeType[] grown = new TradeType[legIndex + 1];
            System.arraycopy(tradeTypes, 0, grown, 0, tradeTypes.length);
            tradeTypes = grown;
        }
        tradeTypes[legIndex] = type;
    }

    /**
     * Both of these act on the current leg.
     */
    public TradeType getTradeType() { return getLegTradeType(getCurrentLeg()); }
    public void setTradeType(TradeType type) { setLegTradeType(getCurrentLeg(), type); }

    /** Optionally set the ref id to be stored on the order. */
    public void setOrderId(String id) { this.orderId = id; }
    public String getOrderId() { return orderId; }

    /** Takes an incoming order state and updates the prior quantities of the order so that quantity deltas can be
     * properly synchronized.
     *
     * @param state
     */
    public void setTimeInForce(CVSOrder state) {
        if (state == null) return;

        this.orderId = state.getThisOrderId();

        synchronized (lock) {
            setLegCount(state.getLegCount());
            StringBuilder sb = StringBuilderPool.borrow();
            for(int i = 0; i < state.getLegCount(); i++) {
                totals[i] = state.getTotalQty(i);
                // New fills since the last state reduce the ticket quantity. For example, filled
                // going from 2 to 5 with a quantity of 10 gives partial 3 and a new quantity of 7.
                int partial = state.getFilledQty(i) - this.filled[i];
                if (partial != 0) {
                    filled[i] = state.getFilledQty(i);
                    int oldQty = getLegQuantity(i);
                    // The superclass setter is called directly so that the override's delta
                    // formula and log are skipped; the delta is recomputed just below from the
                    // remaining quantity.
                    super.setLegQuantity(i, oldQty - partial);
                    sb.append("ReplacementTicket->updateQuantities leg=").append(i).append(" after partial=").append(partial).append(" oldQty=").append(oldQty).append(" newQty=").append(getLegQuantity(i));
                }
                // Continuing the example, a new quantity of 7 with 5 remaining gives a delta of 2.
                int d = getLegQuantity(i) - state.getRemainingQty(i);
                if (d != deltas[i]) {
                    deltas[i] = d;
                    sb.append("\nReplacementTicket->updateQuantities leg=").append(i).append(" after partial=").append(partial).append(" delta=").append(d);
                }
            }
            // A log entry is written only when a fill or a delta change was found.
            if (sb.length() > 0) OeLogger.logger.log(sb.toString());
            StringBuilderPool.recycle(sb);
        }
    }

    /** Defaults to modifying the current leg. */
    @Override
    public void setCurrentLegQuantity(int qty) {
        setLegQuantity(getCurrentLeg(), qty);
    }

    /** Changes the leg quantity and recomputes the leg's delta from its unfilled quantity.
     *
     */
    @Override
    public void setLegQuantity(int legIndex, int qty) {
        synchronized (lock) {
            int oldQty = getLegQuantity(legIndex);
            // An unchanged quantity returns early, keeping the existing delta and writing no log.
            if (oldQty == qty) return;
            super.setLegQuantity(legIndex, qty);
            // For example, total 10 and filled 3 leave 7 open, so setting a quantity of 9 gives a
            // delta of 2.
            int total = totals[legIndex] - filled[legIndex];
            deltas[legIndex] = qty - total;
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("ReplacementTicket->setQuantity leg=").append(legIndex).append(" old_qty=").append(oldQty).append(" new_qty=").append(qty).append(" delta=").append(deltas[legIndex]);
            OeLogger.logger.log(sb.toString());
            StringBuilderPool.recycle(sb);
        }
    }

    @Override
    public int getCurrentLegQuantity() {
        synchronized (lock) {
            // Reads take the same lock as the writers, so a quantity is never read halfway through
            // an update; the lock is reentrant for calls made while it is held.
            return super.getCurrentLegQuantity();
        }
    }

    @Override
    public int getLegQuantity(int legIndex) {
        synchronized (lock) {
            return super.getLegQuantity(legIndex);
        }
    }

    public int getPrimaryDelta() {
        synchronized (lock) {
            // Returns the delta of whichever leg is current.
            return deltas[getCurrentLeg()];
        }
    }

    /** The same update as setTimeInForce(CVSOrder), under the names the replace windows use. */
    public void updateFromOrder(CVSOrder state) { setTimeInForce(state); }
    public void setOrder(CVSOrder state) { setTimeInForce(state); }
    public void copyFromOrder(CVSOrder state) { setTimeInForce(state); }
    public void setFromOrder(CVSOrder state) { setTimeInForce(state); }
    public void applyOrderUpdate(CVSOrder state) { setTimeInForce(state); }

    /** The current leg's delta: the replace windows compare it to notice fills while editing. */
    public int getVersion() { return getPrimaryDelta(); }
    public int getTotalQty() { return getPrimaryDelta(); }
    public int getState2() { return getPrimaryDelta(); }
    public int getFilledQuantity() { return getPrimaryDelta(); }

    public String describeLeg(int legIndex) {
        // An index past the leg count returns an error text instead of throwing.
        if (legIndex >= getLegCount())
            return "Error: legIndex >= legCount for legIndex=" + legIndex;
        StringBuilder sb = StringBuilderPool.borrow();
        try {
            // Any failure while reading the arrays is reported and appended to the text rather
            // than thrown.
            synchronized (lock) {
                sb.append("[total=").append(totals[legIndex]).append(", filled=").append(filled[legIndex]).append(", delta=").append(deltas[legIndex]).append(", quantity=").append(getLegQuantity(legIndex)).append("]");
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ReplacementTicket.toStringReplaceQuantities()");
            sb.append(" Exception: ").append(t.getMessage()).append(" ");
        }
        String retVal = sb.toString();
        StringBuilderPool.recycle(sb);
        return retVal;
    }

    /** Whether the ticket's price is rounded to the tick. */
    public boolean isAutoRound() { return autoRound; }

    private String orderId;
    private int[] deltas;
    private int[] totals;
    private int[] filled;
    /** Trade type per leg; null where the ticket leaves it unset. */
    private TradeType[] tradeTypes = new TradeType[0];
    /**
     * This private monitor guards the quantity arrays and leg quantities, and setTimeInForce and
     * the constructors hold it while they grow and fill them.
     */
    private final Object lock = new Object();
    /** Nothing in this build sets it; the constructor with the flag carries it from another ticket. */
    private boolean autoRound = false;
}
