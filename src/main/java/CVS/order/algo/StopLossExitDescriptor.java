package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.trading.orderentry.contingency.ContingencyField;
import CVS.order.ContingencyType;
import CVS.trading.orderentry.contingency.LimitStopType;

/**
 * Stop-loss exit descriptor. It holds an order type, a stop offset, an offset, a limit/stop type,
 * a side, a quantity and two prices.
 */
public class StopLossExitDescriptor extends AbstractOrder implements OrderHolder {

    private OrderType orderType2;
    private int stopOffset;
    private LimitStopType limitType;
    private int offset;
    private Side side;
    private int quantity;
    private double price;
    private double stwlPrice;


    public StopLossExitDescriptor() {
        super(ContingencyType.STOP_LOSS_EXIT);

        // NaN marks a price or stwl price that has not been set.
        price = Double.NaN;
        stwlPrice = Double.NaN;
    }

    
    public void setOrderType(OrderType orderType) {
        this.orderType2 = orderType;
    }


    /**
     * This getter returns the value stored by setOrderType.
     */
    public OrderType getOrderType4() {
        return orderType2;
    }


    public void setStopOffset(int stopOffset) {
        this.stopOffset = stopOffset;
    }


    public int getStopOffset() {
        return stopOffset;
    }


    public void setLimitType(LimitStopType limitType) {
        this.limitType = limitType;
    }


    @Override
    public LimitStopType getOrder() {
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

        // The cast requires the other order to be the same descriptor type. Any other
        // AbstractOrder throws ClassCastException.
        StopLossExitDescriptor source =(StopLossExitDescriptor)other;

        orderType2 = source.orderType2;

        stopOffset = source.stopOffset;
        limitType = source.limitType;
        offset = source.offset;

        // Side and quantity have no public accessors. They are copied here and otherwise reachable
        // only through getField and setField.
        side = source.side;
        quantity = source.quantity;
        price = source.price;
        stwlPrice = source.stwlPrice;
    }


    @Override
    public void setField(ContingencyType orderType, ContingencyField field, Object value) {
        // The reverse flag maps true to REVERSE_STOP and false to STOP, unlike the split exit's
        // limit types. The value must be a non-null Boolean.
        if(field == ContingencyField.REVERSE_FLAG)
            limitType = ((Boolean)value).booleanValue() ? LimitStopType.REVERSE_STOP : LimitStopType.STOP;
        else if(field == ContingencyField.OFFSET)
            offset =(Integer)value;
        else if(field == ContingencyField.PRICE)
            price =(Double)value;
        else if(field == ContingencyField.STWL_PRICE)
            stwlPrice =(Double)value;
        else if(field == ContingencyField.STOP_OFFSET)
            stopOffset =(Integer)value;
        else if(field == ContingencyField.ORDER_TYPE)
            orderType2 =(OrderType)value;
        else if(field == ContingencyField.BUY_SELL)
            side =(Side)value;
        else if(field == ContingencyField.QUANTITY)
            quantity =(Integer)value;
        else
            super.setField(orderType, field, value);
    }


    @Override
    public Object getField(ContingencyType orderType, ContingencyField field) {
        if(field == ContingencyField.REVERSE_FLAG)
            return LimitStopType.isReverse(limitType);

        if(field == ContingencyField.OFFSET)
            return offset;

        if(field == ContingencyField.PRICE)
            return price;

        if(field == ContingencyField.STWL_PRICE)
            return stwlPrice;

        if(field == ContingencyField.STOP_OFFSET)
            return stopOffset;

        if(field == ContingencyField.ORDER_TYPE)
            return orderType2;

        if(field == ContingencyField.BUY_SELL)
            return side;

        if(field == ContingencyField.QUANTITY)
            return quantity;

        return super.getField(orderType, field);
    }

    
    @Override
    public ObjectListView getFields(ContingencyType orderType) {
        ObjectList m = new ObjectList();

        m.add(ContingencyField.CONTRACT);
        m.add(ContingencyField.ORDER_TYPE);
        m.add(ContingencyField.STOP_OFFSET);
        m.add(ContingencyField.OFFSET);
        m.add(ContingencyField.PRICE);
        m.add(ContingencyField.STWL_PRICE);
        m.add(ContingencyField.REVERSE_FLAG);
        m.add(ContingencyField.BUY_SELL);
        m.add(ContingencyField.QUANTITY);

        return m.getView();
    }
}
