/*
 * A SCALE_OUT order described level by level, each level having a quantity and an integer offset.
 * Subclasses supply the level count and each level's values, and getField decodes indexed QUANTITY
 * and OFFSET parameters into those getters. Because it extends AbstractOrder directly, it has no
 * side and no account4.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

public abstract class OffsetLevelOrder extends AbstractOrder {

    // =============================================================================================================

    public OffsetLevelOrder() {
        super(OrderType.SCALE_OUT);
    }

    // -------------------------------------------------------------------------------------------------------------

    public abstract int getNumberOfLevels();

    public abstract int getQuantity(int index);

    public abstract int getOffset(int index);

    /**
     * Indexed parameters match by their base parameter. Everything else, including TOTAL_QUANTITY,
     * goes to AbstractOrder.getField.
     */
    public Object getField(OrderType type, OrderParameter field) {
        OrderParameter fieldType = OrderParameter.baseOf(field);
        int parameterIndex = OrderParameter.indexOf(field);

        if (fieldType == OrderParameter.QUANTITY)
            return getQuantity(parameterIndex);

        if (fieldType == OrderParameter.OFFSET)
            return getOffset(parameterIndex);

        if (field == OrderParameter.NUMBER_OF_LEVELS)
            return getNumberOfLevels();

        return super.getField(type, field);
    }

    /**
     * The number of levels comes first, then quantity and offset for levels 1 to n, then total
     * quantity last. For example, 2 levels give 6 entries.
     */
    public ObjectListView<OrderParameter> getFields(OrderType type) {

        ObjectList<OrderParameter> result = new ObjectList<OrderParameter>();

        result.add(OrderParameter.NUMBER_OF_LEVELS);

        for (int i = 0; i < getNumberOfLevels(); i++) {
            int j = (i + 1);
            result.add(OrderParameter.withIndex(OrderParameter.QUANTITY, j));
            result.add(OrderParameter.withIndex(OrderParameter.OFFSET, j));
        }

        result.add(OrderParameter.TOTAL_QUANTITY);

        return result.getView();
    }

    // =============================================================================================================
}
