/*
 * Holds an order to enter at a given time. Quantity and price come from QuantityPriceOrder, and
 * this class adds the kind of order to place, a time value and free-text instructions. Each value
 * can be read and written either through typed accessors or through setField/getField keyed by
 * OrderParameter, and getFields lists those keys.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

public class TimedEntryOrder extends QuantityPriceOrder {
    /**
     * The order type to enter with. It comes from a different enum than the contingency OrderType
     * passed to the superclass constructor.
     */
    private CVS.order.OrderType orderType;
    private long dateAndTime;
    private String specialInstructions;

    public TimedEntryOrder() {
        super(OrderType.TIMED_ENTRY);
        // Starts as an empty string, so readers see null only if a caller explicitly sets one.
        this.specialInstructions = "";
    }

    public void setOrderType(CVS.order.OrderType orderType) {
        this.orderType = orderType;
    }

    public CVS.order.OrderType getEntryOrderType() {
        return this.orderType;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public String getSpecialInstructions() {
        return this.specialInstructions;
    }

    public void setDateAndTime(long dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public long getDateAndTime() {
        return this.dateAndTime;
    }

    @Override
    public void copyFrom(AbstractOrder o) {
        super.copyFrom(o);
        // Reads the source's fields directly, so the source must be a TimedEntryOrder or the cast
        // throws.
        TimedEntryOrder m = (TimedEntryOrder) o;
        this.orderType = m.orderType;
        this.dateAndTime = m.dateAndTime;
        this.specialInstructions = m.specialInstructions;
    }

    /**
     * The orderType parameter is the contingency type and is only forwarded to the superclass.
     * this.orderType is the entry-type field, which the ORDER_TYPE key sets.
     */
    @Override
    public void setField(OrderType orderType, OrderParameter field, Object obj) {
        if (field == OrderParameter.ORDER_TYPE) {
            this.orderType = (CVS.order.OrderType) obj;
        } else if (field == OrderParameter.DATE_AND_TIME) {
            // Unboxes a Long, so a null or differently boxed value throws.
            this.dateAndTime = (Long) obj;
        } else if (field == OrderParameter.SPECIAL_INSTRUCTIONS) {
            this.specialInstructions = (String) obj;
        } else {
            super.setField(orderType, field, obj);
        }
    }

    @Override
    public Object getField(OrderType orderType, OrderParameter field) {
        if (field == OrderParameter.ORDER_TYPE) {
            return this.orderType;
        } else if (field == OrderParameter.DATE_AND_TIME) {
            return this.dateAndTime;
        } else if (field == OrderParameter.SPECIAL_INSTRUCTIONS) {
            return this.specialInstructions;
        } else {
            return super.getField(orderType, field);
        }
    }

    @Override
    public ObjectListView getFields(OrderType orderType) {
        // ORDER_TYPE here refers to the entry order type held by this class, not the contingency
        // type.
        ObjectList fieldList = new ObjectList();
        fieldList.add(OrderParameter.ACCOUNT);
        fieldList.add(OrderParameter.BUY_SELL);
        fieldList.add(OrderParameter.QUANTITY);
        fieldList.add(OrderParameter.CONTRACT);
        fieldList.add(OrderParameter.PRICE);
        fieldList.add(OrderParameter.ORDER_TYPE);
        fieldList.add(OrderParameter.DATE_AND_TIME);
        fieldList.add(OrderParameter.SPECIAL_INSTRUCTIONS);
        return fieldList.getView();
    }
}
