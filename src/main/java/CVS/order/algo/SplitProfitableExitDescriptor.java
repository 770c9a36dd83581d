package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.trading.orderentry.contingency.ContingencyField;
import CVS.order.ContingencyType;
import CVS.trading.orderentry.contingency.LimitStopType;

/**
 * Split profitable exit descriptor. It holds a percent of quantity, two offsets, and a limit type
 * that the reverse flag switches between LIMIT and REVERSE_LIMIT.
 */
public class SplitProfitableExitDescriptor extends AbstractOrder implements OrderHolder {

    private LimitStopType limitType;
    private int percentQuantity;
    private int offset1;
    private int offset2;


    public SplitProfitableExitDescriptor() {
        super(ContingencyType.SPLIT_PROFITABLE_EXIT);
    }
    

    public void setLimitType(LimitStopType limitType) {
        this.limitType = limitType;
    }


    @Override
    public LimitStopType getOrder() {
        return limitType;
    }


    public void setPercentQuantity(int percentQuantity) {
        this.percentQuantity = percentQuantity;
    }


    public int getPercentQuantity() {
        return percentQuantity;
    }


    /**
     * The remainder is whatever the percent leaves of 100, so 30 gives 70. Values outside 0..100
     * are passed through, so 120 gives -20.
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

        // The cast requires the other order to be the same descriptor type. Any other
        // AbstractOrder throws ClassCastException.
        SplitProfitableExitDescriptor source =(SplitProfitableExitDescriptor)other;

        limitType = source.limitType;
        percentQuantity = source.percentQuantity;
        offset1 = source.offset1;
        offset2 = source.offset2;
    }


    @Override
    public void setField(ContingencyType orderType, ContingencyField field, Object value) {
        // The value must be a non-null Boolean for the reverse flag and a non-null Integer for the
        // other three fields, or unboxing throws.
        if(field == ContingencyField.REVERSE_FLAG)
            limitType = ((Boolean)value).booleanValue() ? LimitStopType.REVERSE_LIMIT : LimitStopType.LIMIT;
        else if(field == ContingencyField.PERCENT_QUANTITY)
            percentQuantity =(Integer)value;
        else if(field == ContingencyField.OFFSET_1)
            offset1 =(Integer)value;
        else if(field == ContingencyField.OFFSET_2)
            offset2 =(Integer)value;
        else
            super.setField(orderType, field, value);
    }


    @Override
    public Object getField(ContingencyType orderType, ContingencyField field) {
        if(field == ContingencyField.REVERSE_FLAG)
            return LimitStopType.isReverse(limitType);

        if(field == ContingencyField.PERCENT_QUANTITY)
            return percentQuantity;

        if(field == ContingencyField.OFFSET_1)
            return offset1;

        if(field == ContingencyField.OFFSET_2)
            return offset2;

        return super.getField(orderType, field);
    }

    
    @Override
    public ObjectListView getFields(ContingencyType orderType) {
        ObjectList m = new ObjectList();

        m.add(ContingencyField.CONTRACT);
        m.add(ContingencyField.PERCENT_QUANTITY);
        m.add(ContingencyField.OFFSET_1);
        m.add(ContingencyField.OFFSET_2);
        m.add(ContingencyField.REVERSE_FLAG);

        return m.getView();
    }
}
