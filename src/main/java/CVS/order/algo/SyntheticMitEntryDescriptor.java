package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.trading.orderentry.contingency.ContingencyField;
import CVS.order.ContingencyType;

/**
 * Synthetic MIT entry. Its state lives in QuantityPriceOrder; this class fixes the type and the
 * five fields offered.
 */
public class SyntheticMitEntryDescriptor extends QuantityPriceOrder {

    public SyntheticMitEntryDescriptor() {
        super(ContingencyType.SYNTHETIC_MIT_ENTRY);
    }


    @Override
    public ObjectListView getFields(ContingencyType orderType) {
        ObjectList m = new ObjectList();

        m.add(ContingencyField.ACCOUNT);
        m.add(ContingencyField.BUY_SELL);
        m.add(ContingencyField.QUANTITY);
        m.add(ContingencyField.CONTRACT);
        m.add(ContingencyField.PRICE);

        return m.getView();
    }
}
