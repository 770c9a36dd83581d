/*
 * Holds the mutable bookkeeping for one contingency order: the working OrderDraft plus trigger,
 * cancel, fill and pricing fields that callers set and read through plain accessors. applyUpdate
 * merges an update from an underlying order into the draft. It copies the order fields, then sums
 * the filled quantity of every underlying order listed under the draft's id in the context, and
 * for eligible iceberg-style drafts works out the status from that sum. isStale judges a state by
 * its draft's age and by a quote model value compared with the trigger count. A state with no
 * order id counts as new.
 */
package CVS.contingency4;

import CVS.quotes.QuoteModel;
import CVS.r.api.SessionBackend;
import CVS.r.order.FirmProviderKey;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder2;
import CVS.r.order.Order;
import CVS.r.order.OrderDraft;
import CVS.r.order.OrderKey;
import CVS.r.order.OrderRegistry;
import CVS.order.OrderFeature;
import CVS.order.OrderStatus;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.util.LogFile;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Stores the mutable state for a single contingency order instance.
 */
public final class ContingencyOrderState {

    /**
     * applyUpdate and isStale both dereference this draft, so it must be non-null before either is
     * called.
     */
    private OrderDraft order;
    private int triggerCount;
    private String orderId;
    private boolean cancelRequested;
    private boolean cancelled;
    private boolean filled;
    private boolean triggered;
    /**
     * NaN marks a price that has not been set; test with Double.isNaN, because NaN never compares
     * equal to itself.
     */
    private double stopPrice = Double.NaN;
    private double limitPrice = Double.NaN;
    private int displaySize;
    /**
     * Defaults to -1 until setPriority is called; the copy constructor carries it over unchanged.
     */
    private int priority = -1;
    private int sequence;
    private int version;
    private long timestamp;
    private FirmProviderKey status;
    private int quantityFilled;
    private boolean active;

    /**
     * Creates a new contingency state for the supplied order instance.
     */
    public ContingencyOrderState(OrderDraft order) {
        super();
        this.order = order;
    }

    /** Creates a copy of another state instance, including a copy of its order. */
    public ContingencyOrderState(ContingencyOrderState state) {
        // A new OrderDraft is built from the source's draft, so the two states hold distinct draft
        // objects; the active flag is not among the copied fields, so the copy starts with it
        // false.
        this(new OrderDraft(state.order));
        triggerCount = state.triggerCount;
        orderId = state.orderId;
        cancelRequested = state.cancelRequested;
        cancelled = state.cancelled;
        filled = state.filled;
        triggered = state.triggered;
        stopPrice = state.stopPrice;
        limitPrice = state.limitPrice;
        displaySize = state.displaySize;
        priority = state.priority;
        sequence = state.sequence;
        version = state.version;
        timestamp = state.timestamp;
        // Reference assignment, so both states share the same FirmProviderKey object.
        status = state.status;
        quantityFilled = state.quantityFilled;
    }

    public OrderDraft getOrder() {
        return order;
    }

    public void setOrder(OrderDraft order) {
        this.order = order;
    }

    public void setTriggerCount(int count) {
        triggerCount = count;
    }

    public int getTriggerCount() {
        return triggerCount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean isActive() {
        return active;
    }

    public void markCancelled() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void markCancelRequested() {
        cancelRequested = true;
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    public void markFilled() {
        filled = true;
    }

    public boolean isFilled() {
        return filled;
    }

    public void markTriggered() {
        triggered = true;
    }

    public boolean isTriggered() {
        return triggered;
    }

    /**
     * Sets the configured trigger stop price for this state.
     */
    public void setStopPrice(double stopPrice) {
        this.stopPrice = stopPrice;
    }

    public double getStopPrice() {
        return stopPrice;
    }

    /**
     * Sets the configured limit price for this state.
     */
    public void setLimitPrice(double limitPrice) {
        this.limitPrice = limitPrice;
    }

    public double getLimitPrice() {
        return limitPrice;
    }

    public void setDisplaySize(int quantity) {
        this.displaySize = quantity;
    }

    public int getDisplaySize() {
        return displaySize;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Applies state from an update; without an update only the current order is logged.
     */
    public void applyUpdate(Order updatesrc, SessionBackend engine, ContingencyContext state,LogFile config) {
        // With no update there is nothing to merge, but config must still be non-null because the
        // current draft is logged.
        if (updatesrc == null) {
            config.log(order.getId() + " > update -> " + OrderTextFormatter.describeDraft(order));
            return;
        }

        // The field copy runs before and outside the try, so an exception here reaches the caller
        // and nothing is logged.
        copyOrderFields(order, updatesrc);

        try {
            // The filled quantity is rebuilt from zero as a sum over every underlying order named
            // under this draft's id; an id the registry does not find adds nothing. Example: fills
            // of 3 and 5 plus one missing order give qty 8.
            int qty = 0;
            // The set holds OrderKey elements, cast one by one in the loop below.
            HashSet orders = state
                .getOrdersByName(order.getId());
            if (orders != null) {
                // One registry is loaded for the update's security and reused to look up every
                // underlying order by its order id.
                OrderRegistry query = engine
                    .loadRegistry((MessageView) updatesrc.getSecurity(), null);
                Iterator it = orders.iterator();
                while (it.hasNext()) {
                    OrderKey id = (OrderKey)it.next();
                    Order source = query
                        .findByRef(id.getOrderId());
                    if (source != null) {
                        qty += source.getFilledQuantity();
                    }
                }
            }
            // Runs even when no underlying orders are listed, so the filled quantity is then reset
            // to 0.
            order.setFilledQuantity(qty);

            // A draft counts as iceberg-style if it has any of the ICEBERG, ADV_ICEBERG or VTI
            // legs; copyOrderFields leaves status untouched for these, so it is set here.
            boolean iceberg = order.hasLeg(OrderFeature.ICEBERG)
                || order.hasLeg(OrderFeature.ADV_ICEBERG)
                || order.hasLeg(OrderFeature.VTI);

            // A pending cancel is treated the same as a completed cancel.
            boolean cancelled = updatesrc.getStatus() == OrderStatus.CANCELED
                || updatesrc.getStatus() == OrderStatus.PENDING_CANCEL;

            // Example: an eligible iceberg draft with qty 8 and open size 0 becomes FILLED, and
            // with open size 2 it becomes PARTIALLY_FILLED; with qty 0, or a CANCELED or
            // PENDING_CANCEL update, it takes the update's status.
            if (OrderEntryUtilities.isOrderDraftEligible(order) && iceberg) {
                if (qty > 0 && !cancelled) {
                    boolean noqty = order.getOpenSize() == 0;
                    order.setStatus(noqty ? OrderStatus.FILLED : OrderStatus.PARTIALLY_FILLED);
                } else {
                    order.setStatus(updatesrc.getStatus());
                }
            }
        } catch (Throwable e) {
            // Failures after the field copy are only printed, so the draft keeps the copied fields
            // with whatever filled quantity and status it had, and the log line below still runs.
            e.printStackTrace();
        }

        config.log(order.getId() + " > update triggered by underlying order#" + updatesrc.getId() + " -> "
            + OrderTextFormatter.describeDraft(order));
    }

    /**
     * For iceberg-style drafts the comment, filled quantities and status are left as they are,
     * because applyUpdate sets filled quantity and status itself.
     */
    private void copyOrderFields(Order target, Order source) {
        boolean iceberg = false;
        // Only an OrderDraft target is checked for iceberg legs; any other target is treated as
        // non-iceberg.
        if (target instanceof OrderDraft) {
            OrderDraft draft = (OrderDraft) target;
            iceberg = draft.hasLeg(OrderFeature.ICEBERG)
                || draft.hasLeg(OrderFeature.ADV_ICEBERG)
                || draft.hasLeg(OrderFeature.VTI);
        }

        target.setAccountId(source.getAccountId());
        target.setPriority(source.getPriority());
        target.setSequence(source.getSequence());
        target.setLimitPrice(source.getLimitPrice());
        target.setStopPrice(source.getStopPrice());
        target.setFilledSize(source.getFilledSize());
        target.setRouteCount(source.getRouteCount());

        // Leg-by-leg copying happens only when both sides are MultiLegOrder2; otherwise the
        // single-order fields in the else branch are copied instead.
        if (source instanceof MultiLegOrder2 && target instanceof MultiLegOrder2) {
            MultiLegOrder2 s = (MultiLegOrder2) source;
            MultiLegOrder2 t = (MultiLegOrder2) target;
            // Capacity is grown to the source's leg count before the per-leg setters below index
            // into it.
            t.ensureLegCapacity(s.getLegCount());
            t.setCurrentLeg(s.getCurrentLeg());
            // Times and comment are kept once for the whole order, not per leg.
            t.setCreatedAt(s.getCreatedAt());
            t.setUpdatedAt(s.getUpdatedAt());
            if (!iceberg) {
                t.setComment(s.getComment());
            }
            for (int i = 0; i < s.getLegCount(); ++i) {
                t.setSymbol(i, s.getSymbol(i));
                t.setInstrument(i, s.getInstrument(i));
                if (!iceberg) {
                    t.setFilledQuantity(i, s.getFilledQuantity(i));
                }
            }
        } else {
            target.setMessage(source.getMessage());
            target.setCreatedAt(source.getCreatedAt());
            target.setUpdatedAt(source.getUpdatedAt());
            target.setCommodity(source.getCommodity());
            if (!iceberg) {
                target.setComment(source.getComment());
                target.setFilledQuantity(source.getFilledQuantity());
            }
        }
        target.setExternalId(source.getExternalId());
        target.setCurrency(source.getCurrency());
        target.setActive(source.isActive());

        // Status follows the source only for eligible non-iceberg targets; ineligible targets keep
        // their current status.
        if (OrderEntryUtilities.isOrderDraftEligible(target) && !iceberg) {
            target.setStatus(source.getStatus());
        }
    }

    /**
     * Returns true if the order is older than one day, or if the model's "td" value
     * differs from the trigger count.
     */
    public boolean isStale(QuoteModel model) {
        // check creation date
        final long creationDate = order.getCreationTime();
        // 86400000 ms is 24 hours, so a draft created at time T is stale from T + 86400001 ms on,
        // whatever the model says.
        boolean old = System.currentTimeMillis() > creationDate + 86400000L;
        if (old) {
            return true;
        }

        // The model check applies only once a trigger count above zero is set; a null model or a
        // zero count means not stale.
        if (model != null && triggerCount > 0) {
            return model.getInt("td") != triggerCount;
        }

        return false;
    }

    public void setStatus(FirmProviderKey orderState) {
        this.status = orderState;
    }

    public FirmProviderKey getStatus() {
        return status;
    }

    public void setQuantityFilled(int quantityFilled) {
        this.quantityFilled = quantityFilled;
    }

    public int getQuantityFilled() {
        return quantityFilled;
    }

    public boolean isNew() {
        // A state counts as new until setOrderId gives it a non-null id, and becomes new again if
        // the id is set back to null.
        return orderId == null;
    }

}
