/*
 * Holds a stop-loss exit order's settings: an order-level type, a stop offset, a stop or
 * reverse-stop entry type, an offset, a side, a quantity, a price and a STWL price. The generic
 * setField and getField map each OrderParameter key onto one of these fields and forward the rest
 * to AbstractOrder. getFields lists the nine keys the order exposes, and copyFrom copies every
 * field from another instance of this class.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderEntryType;

public class StopLossExitDescriptor extends AbstractOrder implements OrderHolder {

    /**
     * A CVS.order.OrderType, separate from the CVS.contingency.OrderType this descriptor passes to
     * its superclass; it is reached through setOrderType, getOrderType4 and the ORDER_TYPE key.
     */
    private OrderType orderType2;
    private int stopOffset;
    private OrderEntryType limitType;
    private int offset;
    /**
     * side and quantity have no dedicated accessors and change only through setField and copyFrom.
     */
    private Side side;
    private int quantity;
    private double price;
    private double stwlPrice;


    public StopLossExitDescriptor() {
        super(CVS.contingency.OrderType.STOP_LOSS_EXIT);

        // Both prices stay NaN until set, which keeps them distinct from a real price of 0.
        price = Double.NaN;
        stwlPrice = Double.NaN;
    }

    
    public void setOrderType(OrderType orderType) {
        this.orderType2 = orderType;
    }


    public OrderType getOrderType4() {
        return orderType2;
    }


    public void setStopOffset(int stopOffset) {
        this.stopOffset = stopOffset;
    }


    public int getStopOffset() {
        return stopOffset;
    }


    public void setLimitType(OrderEntryType limitType) {
        this.limitType = limitType;
    }


    @Override
    public OrderEntryType getOrder() {
        return limitType;
    }


    public void setOffset(int offset) {
        this.offset = offset;
    }


    public int getOffset() {
        return offset;
    }


    public void setPrice(double price) {
        this.price = price;
    }


    public double getPrice() {
        return price;
    }


    public void setStwlPrice(double stwlPrice) {
        this.stwlPrice = stwlPrice;
    }


    public double getStwlPrice() {
        return stwlPrice;
    }


    @Override
    public void copyFrom(AbstractOrder other) {
        super.copyFrom(other);

        // The cast throws ClassCastException for any other order class, and by then the superclass
        // fields have already been copied.
        StopLossExitDescriptor source =(StopLossExitDescriptor)other;

        orderType2 = source.orderType2;

        stopOffset = source.stopOffset;
        limitType = source.limitType;
        offset = source.offset;

        side = source.side;
        quantity = source.quantity;
        price = source.price;
        stwlPrice = source.stwlPrice;
    }


    @Override
    public void setField(CVS.contingency.OrderType orderType, OrderParameter field, Object value) {
        // REVERSE_FLAG is folded into limitType: true stores REVERSE_STOP and false stores STOP,
        // and getField derives the flag back from it. Nothing here catches errors, so a null or
        // wrongly typed value throws straight to the caller.
        if(field == OrderParameter.REVERSE_FLAG)
            limitType = ((Boolean)value).booleanValue() ? OrderEntryType.REVERSE_STOP : OrderEntryType.STOP;
        else if(field == OrderParameter.OFFSET)
            offset =(Integer)value;
        else if(field == OrderParameter.PRICE)
            price =(Double)value;
        else if(field == OrderParameter.STWL_PRICE)
            stwlPrice =(Double)value;
        else if(field == OrderParameter.STOP_OFFSET)
            stopOffset =(Integer)value;
        else if(field == OrderParameter.ORDER_TYPE)
            orderType2 =(OrderType)value;
        else if(field == OrderParameter.BUY_SELL)
            side =(Side)value;
        else if(field == OrderParameter.QUANTITY)
            quantity =(Integer)value;
        else
            super.setField(orderType, field, value);
    }


    @Override
    public Object getField(CVS.contingency.OrderType orderType, OrderParameter field) {
        if(field == OrderParameter.REVERSE_FLAG)
            return OrderEntryType.isReverse(limitType);

        if(field == OrderParameter.OFFSET)
            return offset;

        if(field == OrderParameter.PRICE)
            return price;

        if(field == OrderParameter.STWL_PRICE)
            return stwlPrice;

        if(field == OrderParameter.STOP_OFFSET)
            return stopOffset;

        if(field == OrderParameter.ORDER_TYPE)
            return orderType2;

        if(field == OrderParameter.BUY_SELL)
            return side;

        if(field == OrderParameter.QUANTITY)
            return quantity;

        return super.getField(orderType, field);
    }

    
    @Override
    public ObjectListView getFields(CVS.contingency.OrderType orderType) {
        ObjectList m = new ObjectList();

        // CONTRACT is the one listed key left to AbstractOrder; the other eight are stored in this
        // class.
        m.add(OrderParameter.CONTRACT);
        m.add(OrderParameter.ORDER_TYPE);
        m.add(OrderParameter.STOP_OFFSET);
        m.add(OrderParameter.OFFSET);
        m.add(OrderParameter.PRICE);
        m.add(OrderParameter.STWL_PRICE);
        m.add(OrderParameter.REVERSE_FLAG);
        m.add(OrderParameter.BUY_SELL);
        m.add(OrderParameter.QUANTITY);

        return m.getView();
    }
}
