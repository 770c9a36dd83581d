/*
 * Holds the settings of a split profitable-exit order on top of what AbstractOrder keeps: a limit
 * type, a percentage of quantity and two integer offsets. The generic setField and getField map
 * OrderParameter keys onto these fields and pass every other key to the superclass. getFields
 * lists the five keys this order exposes, in a fixed order, and copyFrom copies all four fields
 * from another instance of this class.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;
import CVS.contingency.OrderEntryType;

public class SplitProfitableExitDescriptor extends AbstractOrder implements OrderHolder {

    private OrderEntryType limitType;
    private int percentQuantity;
    private int offset1;
    private int offset2;


    public SplitProfitableExitDescriptor() {
        super(OrderType.SPLIT_PROFITABLE_EXIT);
    }
    

    public void setLimitType(OrderEntryType limitType) {
        this.limitType = limitType;
    }


    @Override
    public OrderEntryType getOrder() {
        return limitType;
    }


    public void setPercentQuantity(int percentQuantity) {
        this.percentQuantity = percentQuantity;
    }


    public int getPercentQuantity() {
        return percentQuantity;
    }


    /**
     * Complement of percentQuantity within 100: a setting of 30 gives 70.
     */
    public int getRemainingQuantity() {
        return(100 - percentQuantity);
    }


    public void setOffset1(int offset1) {
        this.offset1 = offset1;
    }


    public int getOffset1() {
        return offset1;
    }


    public void setOffset2(int offset2) {
        this.offset2 = offset2;
    }


    public int getOffset2() {
        return offset2;
    }


    @Override
    public void copyFrom(AbstractOrder other) {
        super.copyFrom(other);

        // The cast throws ClassCastException unless other is a SplitProfitableExitDescriptor, and
        // by then the superclass fields have already been copied.
        SplitProfitableExitDescriptor source =(SplitProfitableExitDescriptor)other;

        limitType = source.limitType;
        percentQuantity = source.percentQuantity;
        offset1 = source.offset1;
        offset2 = source.offset2;
    }


    @Override
    public void setField(OrderType orderType, OrderParameter field, Object value) {
        // REVERSE_FLAG is not stored as a boolean: true selects REVERSE_LIMIT and false selects
        // LIMIT, and getField turns limitType back into the flag.
        if(field == OrderParameter.REVERSE_FLAG)
            limitType = ((Boolean)value).booleanValue() ? OrderEntryType.REVERSE_LIMIT : OrderEntryType.LIMIT;
        else if(field == OrderParameter.PERCENT_QUANTITY)
            percentQuantity =(Integer)value;
        else if(field == OrderParameter.OFFSET_1)
            offset1 =(Integer)value;
        else if(field == OrderParameter.OFFSET_2)
            offset2 =(Integer)value;
        else
            super.setField(orderType, field, value);
    }


    @Override
    public Object getField(OrderType orderType, OrderParameter field) {
        if(field == OrderParameter.REVERSE_FLAG)
            return OrderEntryType.isReverse(limitType);

        if(field == OrderParameter.PERCENT_QUANTITY)
            return percentQuantity;

        if(field == OrderParameter.OFFSET_1)
            return offset1;

        if(field == OrderParameter.OFFSET_2)
            return offset2;

        return super.getField(orderType, field);
    }

    
    @Override
    public ObjectListView getFields(OrderType orderType) {
        ObjectList m = new ObjectList();

        // CONTRACT is the only listed key this class does not store itself; setField and getField
        // pass it on to AbstractOrder.
        m.add(OrderParameter.CONTRACT);
        m.add(OrderParameter.PERCENT_QUANTITY);
        m.add(OrderParameter.OFFSET_1);
        m.add(OrderParameter.OFFSET_2);
        m.add(OrderParameter.REVERSE_FLAG);

        return m.getView();
    }
}
