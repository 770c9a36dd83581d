/*
 * Holds an exit order placed at a time. The class extends AbstractOrder directly and declares an
 * order type, a time value, an integer offset and instructions, but no quantity or price fields.
 * Values move through typed accessors or through setField/getField keyed by OrderParameter.
 * copyFrom duplicates all four values on top of the base copy.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

public class TimedExitOrder extends AbstractOrder {
    private CVS.order.OrderType exitOrderType;
    private long dateAndTime;
    private int offset;
    private String specialInstructions;

    public TimedExitOrder() {
        super(OrderType.TIMED_EXIT);
        // Starts as an empty string rather than null.
        this.specialInstructions = "";
    }

    /**
     * Despite the name, this stores the exit type, which getExitOrderType and the ORDER_TYPE key
     * return.
     */
    public void setOrderType(CVS.order.OrderType exitOrderType) {
        this.exitOrderType = exitOrderType;
    }

    public CVS.order.OrderType getExitOrderType() {
        return this.exitOrderType;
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

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return this.offset;
    }

    @Override
    public void copyFrom(AbstractOrder o) {
        super.copyFrom(o);
        // The cast requires a TimedExitOrder source; any other AbstractOrder throws.
        TimedExitOrder k = (TimedExitOrder) o;
        this.exitOrderType = k.exitOrderType;
        this.dateAndTime = k.dateAndTime;
        this.offset = k.offset;
        this.specialInstructions = k.specialInstructions;
    }

    @Override
    public void setField(OrderType orderType, OrderParameter field, Object obj) {
        if (field == OrderParameter.ORDER_TYPE) {
            this.exitOrderType = (CVS.order.OrderType) obj;
        } else if (field == OrderParameter.OFFSET) {
            // OFFSET is unboxed from an Integer, so a Long or null value throws.
            this.offset = (Integer) obj;
        } else if (field == OrderParameter.DATE_AND_TIME) {
            // DATE_AND_TIME expects a boxed Long.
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
            return this.exitOrderType;
        } else if (field == OrderParameter.OFFSET) {
            return this.offset;
        } else if (field == OrderParameter.DATE_AND_TIME) {
            return this.dateAndTime;
        } else if (field == OrderParameter.SPECIAL_INSTRUCTIONS) {
            return this.specialInstructions;
        } else {
            return super.getField(orderType, field);
        }
    }

    /**
     * Lists only contract, offset, order type, time and instructions; no account or side key
     * appears here, unlike the entry order.
     */
    @Override
    public ObjectListView getFields(OrderType orderType) {
        ObjectList fieldList = new ObjectList();
        fieldList.add(OrderParameter.CONTRACT);
        fieldList.add(OrderParameter.OFFSET);
        fieldList.add(OrderParameter.ORDER_TYPE);
        fieldList.add(OrderParameter.DATE_AND_TIME);
        fieldList.add(OrderParameter.SPECIAL_INSTRUCTIONS);
        return fieldList.getView();
    }
}
