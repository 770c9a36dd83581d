/*
 * A table row for one order that also shows the order's care ID tag. On a FIELDS update it
 * refreshes the inherited columns first, then writes the care ID into the CARE_ID column.
 */
package CVS.deviations.table;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.order.columns.OrderColumn;
import CVS.q.u.v.opm.UpdateType;

public class CareOrderRow extends OrderItem {

    public CareOrderRow(CVSOrder order, TableListener listener) {
        super(order, listener);
    }

    public String getCareId() {
        return getOrder().getTag(OrderLinkType.CARE_ID);
    }

    @Override
    public void applyToItem(UpdateType updateType) {
        super.applyToItem(updateType);
        if (updateType == UpdateType.FIELDS) {
            final CVSOrder order = getOrder();
            // A row with no order gets an empty cell, so an old care ID is not left on screen.
            if (order != null) {
                setText(OrderColumn.CARE_ID, order.getTag(OrderLinkType.CARE_ID));
            } else {
                setText(OrderColumn.CARE_ID, "");
            }
        }

    }
}
