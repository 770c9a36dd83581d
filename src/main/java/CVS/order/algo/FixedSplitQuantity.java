/*
 * Splits a total quantity into levels of one fixed lot size, capped at ten levels, with the last
 * level taking whatever is left over. Offsets rise linearly from a start offset by a fixed step
 * per level. Only TOTAL_QUANTITY is handled through the generic field accessors; every other
 * parameter goes to the superclass.
 */
package CVS.order.algo;

import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

/**
 * <p>Title: Split Quantity by fixed lot size</p>
 * <p>Description: split quantity by fixed lot size, this currently is 10 split
 * maximal. Set a lot size and a start offset plus offset step.</p>
 */
public class FixedSplitQuantity extends OffsetLevelOrder {
    private int lotSize;
    private int startOffset;
    private int offsetStep;
    private int totalQuantity;

    public void setLotSize(int lotSize) {
        this.lotSize = lotSize;
    }
    public int getLotSize() {
        return lotSize;
    }
    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }
    public int getStartOffset() {
        return startOffset;
    }
    public void setOffsetStep(int offsetStep) {
        this.offsetStep = offsetStep;
    }
    public int getOffsetStep() {
        return offsetStep;
    }

    @Override
    public int getNumberOfLevels() {
        // This is ceiling division. Total 25 with lot 10 gives 2, and since 20 < 25 it becomes 3.
        // A lot size of 0 throws ArithmeticException.
        int levels = totalQuantity / lotSize;
        if(levels * lotSize < totalQuantity)
            levels++;
        // Total 150 with lot 10 gives 15 levels, which is clamped to 10.
        return levels < 1 ? 1 : levels > 10 ? 10 : levels;
    }

    @Override
    public int getQuantity(int level) {
        int quantity = lotSize;
        // the last level takes the remainder
        if(level == getNumberOfLevels()) {
            // For total 25 and lot 10, level 3 gets 25 − 20 = 5. When the level count is clamped
            // the last level takes the whole excess, so total 150 gives level 10 a quantity of 150
            // − 90 = 60.
            int previous = lotSize * (level - 1);
            quantity = totalQuantity - previous;
        }
        return quantity;
    }

    @Override
    public int getOffset(int level) {
        // Start 2 with step 3 gives level 4 an offset of 2 + 3·3 = 11.
        return startOffset + ( (level - 1) * offsetStep);
    }
    @Override
    public void copyFrom(AbstractOrder order) {
        super.copyFrom(order);
        // The source must be a FixedSplitQuantity, otherwise ClassCastException is thrown.
        FixedSplitQuantity other = (FixedSplitQuantity) order;
        this.lotSize = other.lotSize;
        startOffset = other.startOffset;
        offsetStep = other.offsetStep;
        totalQuantity = other.totalQuantity;
    }
    @Override
    public void setField(OrderType orderType, OrderParameter parameter, Object value) {
        if(parameter == OrderParameter.TOTAL_QUANTITY)
            setTotalQuantity(((Integer) value).intValue());
        else
            super.setField(orderType, parameter, value);
    }
    @Override
    public Object getField(OrderType orderType, OrderParameter parameter) {
        if(parameter == OrderParameter.TOTAL_QUANTITY)
            return getTotalQuantity();
        else
            return super.getField(orderType, parameter);
    }
    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }
    public int getTotalQuantity() {
        return totalQuantity;
    }
}
