/*
 * Holds the inputs of a volume-weighted order spread over time, plus a VwapResult whose ticket
 * list supplies the child orders. The result is produced elsewhere and handed in through
 * setOrderList or copyOrdersFrom. getOrderCount and getOrder read it with null checks. recalculate
 * keeps duration and stop time consistent with the start time for two of the time-selection modes.
 * copyFrom copies the inputs, recalculates, then shares the source's result.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.contingency.TimeSelectionType;
import CVS.contingency.VwapResult;
import CVS.r.order.MultiLegOrder;

import java.util.ArrayList;

public class VolumeWeightedOrder extends AccountOrder {
    private int totalQuantity;
    private long startTimestamp;
    private long stopTimestamp;
    private long duration;
    private long delayTime;
    /**
     * Selects which time field recalculate derives; it starts in stop-time mode.
     */
    private TimeSelectionType timeSelectionType = TimeSelectionType.STOP_TIME;
    /**
     * volatile so that a result set on one thread is visible to readers on others. Readers copy it
     * into a local once, so their null check and later use see the same object.
     */
    private volatile VwapResult orderList;

    public VolumeWeightedOrder() {
        super(OrderType.VOLUME_WEIGHTED_AVERAGE_PRICE);
    }

    public void copyOrdersFrom(VolumeWeightedOrder n) {
        if (n != null) {
            // Shares the source's result object rather than copying its tickets. A null source
            // leaves the current result unchanged.
            setOrderList(n.orderList);
        }
    }

    public void setOrderList(VwapResult result) {
        this.orderList = result;
    }

    public VwapResult getOrderList() {
        return this.orderList;
    }

    public int getOrderCount() {
        VwapResult result = this.orderList;
        // Zero when there is no result yet or the result has no ticket list.
        if (result == null || result.getTickets() == null) return 0;
        return result.getTickets().size();
    }

    /**
     * Returns null instead of throwing when the result or its ticket list is missing, or when
     * index is outside 0 to size minus 1. Each ticket in the list is cast to MultiLegOrder.
     */
    public MultiLegOrder getOrder(int index) {
        VwapResult result = this.orderList;
        if (result == null || result.getTickets() == null) return null;
        ArrayList tickets = result.getTickets();
        if (index < 0 || index >= tickets.size()) return null;
        return (MultiLegOrder) tickets.get(index);
    }

    /**
     * Stop-time mode derives the duration and duration mode derives the stop time. Delay mode, or
     * any other selection, changes nothing, and delayTime is never derived here.
     */
    public void recalculate() {
        if (this.timeSelectionType == TimeSelectionType.STOP_TIME) {
            // For example, start 1000 and stop 61000 give a duration of 60000.
            this.duration = this.stopTimestamp - this.startTimestamp;
        }
        if (this.timeSelectionType == TimeSelectionType.DURATION_TIME) {
            // For example, start 1000 and duration 60000 give a stop of 61000.
            this.stopTimestamp = this.startTimestamp + this.duration;
        }
    }

    public void setTimeSelectionType(TimeSelectionType timeSelectionType) {
        this.timeSelectionType = timeSelectionType;
    }

    public TimeSelectionType getTimeSelectionType() {
        return this.timeSelectionType;
    }

    @Override
    public int getTotalQuantity() {
        return this.totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public long getDelayTime() {
        return this.delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public long getStartTimestamp() {
        return this.startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getStopTimestamp() {
        return this.stopTimestamp;
    }

    public void setStopTimestamp(long stopTimestamp) {
        this.stopTimestamp = stopTimestamp;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void scale(int factor) {
    }

    @Override
    public void copyFrom(AbstractOrder o) {
        super.copyFrom(o);
        // Requires a VolumeWeightedOrder source. recalculate uses only the copied time fields and
        // runs before the result is shared.
        VolumeWeightedOrder n = (VolumeWeightedOrder) o;
        this.totalQuantity = n.getTotalQuantity();
        this.startTimestamp = n.getStartTimestamp();
        this.stopTimestamp = n.getStopTimestamp();
        this.delayTime = n.getDelayTime();
        this.duration = n.getDuration();
        this.timeSelectionType = n.getTimeSelectionType();
        recalculate();
        copyOrdersFrom(n);
    }

    /**
     * Stores values by key without recalculating. The result list has no key and can be set only
     * through setOrderList or copyFrom. Boxed values must match the field's type, or the unboxing
     * cast throws.
     */
    @Override
    public void setField(OrderType orderType, OrderParameter field, Object obj) {
        if (field == OrderParameter.START_TIMESTAMP) {
            this.startTimestamp = (Long) obj;
        } else if (field == OrderParameter.STOP_TIMESTAMP) {
            this.stopTimestamp = (Long) obj;
        } else if (field == OrderParameter.DELAY_TIME) {
            this.delayTime = (Long) obj;
        } else if (field == OrderParameter.TOTAL_QUANTITY) {
            this.totalQuantity = (Integer) obj;
        } else if (field == OrderParameter.DURATION) {
            this.duration = (Long) obj;
        } else if (field == OrderParameter.TIME_SELECTION_TYPE) {
            this.timeSelectionType = (TimeSelectionType) obj;
        } else {
            super.setField(orderType, field, obj);
        }
    }

    @Override
    public Object getField(OrderType orderType, OrderParameter field) {
        if (field == OrderParameter.START_TIMESTAMP) {
            return this.startTimestamp;
        } else if (field == OrderParameter.STOP_TIMESTAMP) {
            return this.stopTimestamp;
        } else if (field == OrderParameter.DELAY_TIME) {
            return this.delayTime;
        } else if (field == OrderParameter.TOTAL_QUANTITY) {
            return this.totalQuantity;
        } else if (field == OrderParameter.ORDER_TYPE) {
            // The order type is not stored here; it always reads as market.
            return CVS.order.OrderType.MKT;
        } else if (field == OrderParameter.DURATION) {
            return this.duration;
        } else if (field == OrderParameter.TIME_SELECTION_TYPE) {
            return this.timeSelectionType;
        } else {
            return super.getField(orderType, field);
        }
    }

    /**
     * Lists the account, side, contract, type, quantity and time keys, and nothing for the ticket
     * list.
     */
    @Override
    public ObjectListView getFields(OrderType orderType) {
        ObjectList fieldList = new ObjectList();
        fieldList.add(OrderParameter.ACCOUNT);
        fieldList.add(OrderParameter.BUY_SELL);
        fieldList.add(OrderParameter.CONTRACT);
        fieldList.add(OrderParameter.ORDER_TYPE);
        fieldList.add(OrderParameter.TOTAL_QUANTITY);
        fieldList.add(OrderParameter.START_TIMESTAMP);
        fieldList.add(OrderParameter.STOP_TIMESTAMP);
        fieldList.add(OrderParameter.DELAY_TIME);
        fieldList.add(OrderParameter.DURATION);
        fieldList.add(OrderParameter.TIME_SELECTION_TYPE);
        return fieldList.getView();
    }
}
