package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.trading.orderentry.contingency.ContingencyField;
import CVS.order.ContingencyType;

/**
 * Synthetic stop exit. Only contract and offset are offered, and its state lives in OffsetOrder.
 */
public class SyntheticStopExitDescriptor extends OffsetOrder {

    public SyntheticStopExitDescriptor() {
        super(ContingencyType.SYNTHETIC_STOP_EXIT);
    }


    @Override
    public ObjectListView getFields(ContingencyType orderType) {
        ObjectList m = new ObjectList();

        m.add(ContingencyField.CONTRACT);
        m.add(ContingencyField.OFFSET);

        return m.getView();
    }
}
