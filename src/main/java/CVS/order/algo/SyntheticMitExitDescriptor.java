/*
 * Describes a synthetic MIT exit order on top of OffsetOrder, which stores its values; this class
 * sets only the order type and the two listed keys.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

public class SyntheticMitExitDescriptor extends OffsetOrder {

    public SyntheticMitExitDescriptor() {
        super(OrderType.SYNTHETIC_MIT_EXIT);
    }
    

    @Override
    public ObjectListView getFields(OrderType orderType) {
        ObjectList m = new ObjectList();

        m.add(OrderParameter.CONTRACT);
        m.add(OrderParameter.OFFSET);

        return m.getView();
    }
}
