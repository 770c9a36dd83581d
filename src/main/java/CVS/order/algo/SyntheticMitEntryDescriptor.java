/*
 * Describes a synthetic MIT entry order: QuantityPriceOrder handles storage and field access, and
 * this class adds only its order type and field list.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

public class SyntheticMitEntryDescriptor extends QuantityPriceOrder {

    public SyntheticMitEntryDescriptor() {
        super(OrderType.SYNTHETIC_MIT_ENTRY);
    }


    @Override
    public ObjectListView getFields(OrderType orderType) {
        ObjectList m = new ObjectList();

        // Five keys in a fixed order, account first and price last.
        m.add(OrderParameter.ACCOUNT);
        m.add(OrderParameter.BUY_SELL);
        m.add(OrderParameter.QUANTITY);
        m.add(OrderParameter.CONTRACT);
        m.add(OrderParameter.PRICE);

        return m.getView();
    }
}
