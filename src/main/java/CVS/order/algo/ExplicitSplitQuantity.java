/*
 * Models an order split into at most ten price levels, where each level's quantity and offset are
 * set explicitly and a total quantity decides how many of those levels are in use. Setters take
 * 0-based slots, while getQuantity, getOffset and the indexed QUANTITY/OFFSET parameters are
 * 1-based, so setField subtracts one before storing. The level count is not stored: it is worked
 * out on each call by using up the total against the level quantities. copyFrom reads another
 * OffsetLevelOrder only through its public accessors and copies all ten slots.
 */
package CVS.order.algo;

import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

public class ExplicitSplitQuantity extends OffsetLevelOrder {

    private int totalQuantity;
    /**
     * Both arrays are fixed at ten slots. Any slot index outside 0..9 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int [] levelQuantities = new int[10];
    private int [] levelOffsets = new int[10];

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    /**
     * @param i starts from 0 
     */
    public void setLevelQuantity(int i, int quantity) {
        levelQuantities[i] = quantity;
    }
    
    /**
     * @param i starts from 0 
     */
    public void setLevelOffset(int i, int offset) {
        levelOffsets[i] = offset;
    }
    
    @Override
    public int getNumberOfLevels() {
        // Counts levels until their quantities cover the total. For total 100 with quantities 40,
        // 30, 30 the remainders are 60, 30, 0, so the count is 3. A total of 0 stops after the
        // first level if that level's quantity is not negative.
        int count = 0;
        int remain = totalQuantity;
        for(int i = 0; i < levelQuantities.length; i++) {
            remain -= levelQuantities[i];
            count++;
            if(remain <= 0)
                break;
        }
        // The clamp keeps the result within 1..10.
        return count < 1 ? 1 : count > 10 ? 10 : count;
    }

    @Override
    public int getQuantity(int level) {
        // The level is 1-based, so level 0 throws.
        return levelQuantities[level - 1];
    }

    @Override
    public int getOffset(int level) {
        return levelOffsets[level - 1];
    }

    @Override
    public void copyFrom(AbstractOrder order) {
        super.copyFrom(order);
        OffsetLevelOrder other = (OffsetLevelOrder) order;
        // Throws ClassCastException if the source is not an OffsetLevelOrder, or if its
        // TOTAL_QUANTITY is not an Integer.
        totalQuantity = ((Integer) other.getField(OrderParameter.TOTAL_QUANTITY)).intValue();
        for(int i = 0; i < levelQuantities.length; i++) {
            // Copies every slot, including slots past the source's own level count.
            levelQuantities[i] = other.getQuantity(i + 1);
        }
        for(int i = 0; i < levelOffsets.length; i++) {
            levelOffsets[i] = other.getOffset(i + 1);
        }
    }

    @Override
    public void setField(OrderType orderType, OrderParameter parameter, Object value) {
        OrderParameter base = OrderParameter.baseOf(parameter);
        int index = OrderParameter.indexOf(parameter);
        // An indexed QUANTITY or OFFSET parameter carries a 1-based index, which is shifted to the
        // 0-based setter slot. NUMBER_OF_LEVELS is ignored because it is always derived.
        if(base == OrderParameter.QUANTITY)
            setLevelQuantity(index - 1, ((Integer) value).intValue());
        else if(base == OrderParameter.OFFSET)
            setLevelOffset(index - 1, ((Integer) value).intValue());
        else if(parameter == OrderParameter.NUMBER_OF_LEVELS)
            return;
        else if(parameter == OrderParameter.TOTAL_QUANTITY)
            setTotalQuantity(((Integer) value).intValue());
        else
            super.setField(orderType, parameter, value);
    }

    @Override
    public Object getField(OrderType orderType, OrderParameter parameter) {
        OrderParameter base = OrderParameter.baseOf(parameter);
        int index = OrderParameter.indexOf(parameter);
        if(base == OrderParameter.QUANTITY)
            return getQuantity(index);
        else if(base == OrderParameter.OFFSET)
            return getOffset(index);
        else if(parameter == OrderParameter.NUMBER_OF_LEVELS)
            return getNumberOfLevels();
        else if(parameter == OrderParameter.TOTAL_QUANTITY)
            return getTotalQuantity();
        else
            return super.getField(orderType, parameter);
    }
}
