/*
 * The fallback order that OrderFactory.createOrder returns for any type it does not list. It keeps
 * only the base state and reports no parameters. A single empty list view is shared by every
 * instance and every type, so getFields never allocates. toString therefore prints only "[NAME ]"
 * for the type.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

// =============================================================================================================

public class GenericOrder extends AbstractOrder {

    // =============================================================================================================

    public GenericOrder(OrderType orderType) {
        super(orderType);
    }

    // -------------------------------------------------------------------------------------------------------------

    private static final ObjectListView<OrderParameter> defaultFields = new ObjectList<OrderParameter>(0).getView();

    public ObjectListView<OrderParameter> getFields(OrderType type) {
        return defaultFields;
    }

    // =============================================================================================================
}
