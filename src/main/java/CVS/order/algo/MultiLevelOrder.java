/*
 * A SCALE_IN account order spread over several price levels. Subclasses supply the level count,
 * each level's quantity and price, and the total. getField decodes an indexed parameter into its
 * base parameter and index, so QUANTITY and PRICE at index n are answered by the abstract
 * per-level getters. getFields lists the shared parameters, then a quantity and price pair for
 * each level, so the list grows and shrinks with getNumberOfLevels.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

// =============================================================================================================

public abstract class MultiLevelOrder extends AccountOrder {

    // =============================================================================================================

    public MultiLevelOrder() {
        super(OrderType.SCALE_IN);
    }

    // -------------------------------------------------------------------------------------------------------------

    public abstract int getNumberOfLevels();

    public abstract int getQuantity(int index);

    public abstract double getPrice(int index);

    public abstract int getTotalQuantity();

    /**
     * Indexed lookups match on the base parameter, so any index reaches the subclass getter, while
     * NUMBER_OF_LEVELS and TOTAL_QUANTITY must match exactly. getFields produces indexes starting
     * at 1, and which indexes the getters accept is up to the subclass. Nothing here overrides
     * setField.
     */
    public Object getField(OrderType type, OrderParameter field) {
        OrderParameter fieldType = OrderParameter.baseOf(field);
        int parameterIndex = OrderParameter.indexOf(field);

        if (fieldType == OrderParameter.QUANTITY)
            return getQuantity(parameterIndex);

        if (fieldType == OrderParameter.PRICE)
            return getPrice(parameterIndex);

        if (field == OrderParameter.NUMBER_OF_LEVELS)
            return getNumberOfLevels();

        if (field == OrderParameter.TOTAL_QUANTITY)
            return getTotalQuantity();

        return super.getField(type, field);
    }

    public ObjectListView<OrderParameter> getFields(OrderType type) {

        ObjectList<OrderParameter> result = new ObjectList<OrderParameter>();

        result.add(OrderParameter.ACCOUNT);

        result.add(OrderParameter.CONTRACT);

        result.add(OrderParameter.BUY_SELL);

        result.add(OrderParameter.TOTAL_QUANTITY);

        result.add(OrderParameter.NUMBER_OF_LEVELS);

        // With 2 levels this appends quantity 1, price 1, quantity 2 and price 2 after the five
        // shared parameters, 9 entries in all. getNumberOfLevels is called again on each pass.
        for (int i = 0; i < getNumberOfLevels(); i++) {
            int j = (i + 1);
            result.add(OrderParameter.withIndex(OrderParameter.QUANTITY, j));
            result.add(OrderParameter.withIndex(OrderParameter.PRICE, j));
        }

        return result.getView();
    }

    // =============================================================================================================
}
// -------------------------------------------------------------------------------------------------------------
