/*
 * One preview row standing for several orders that share an order ref. It shows the first order's
 * fields, sums every leg's quantity into the quantity column, and on toPosition applies the row's
 * order type, price and limit to every leg. The two lists are read by index, so groupOrders and
 * groupDetails must share order and length.
 */
package CVS.orderentry3;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderType;
import CVS.dom.connection.OrderEntry;
import CVS.q.u.orderresults.TicketAccountPair;

import java.util.Iterator;

class OrderGroupRow extends OrderRow {
    private String groupName;
    private ObjectListView groupOrders;
    private ObjectListView groupDetails;
    final OffsetReversePreview parentPreview;

    public OrderGroupRow(OffsetReversePreview offsetReversePreview, String ref, ObjectListView groupOrders2, ObjectListView groupDetails2) {
        // The super constructor builds its labels and editors from the first order and the first
        // details only.
        super(offsetReversePreview, (OrderEntry) groupOrders2.first(), (MultiLegOrder) groupDetails2.first());
        this.parentPreview = offsetReversePreview;
        this.groupName = ref;
        this.groupOrders = groupOrders2;
        this.groupDetails = groupDetails2;
        // The quantity column shows the total of all legs in the group
        int totalQuantity = 0;
        Iterator it = groupDetails2.iterator();
        while (it.hasNext()) {
            totalQuantity += ((MultiLegOrder) it.next()).getCurrentLegQuantity();
        }
        // Replaces the formatted single-leg quantity with the plain sum: legs of 3 and 5 show "8".
        this.sizeLabel.setText(String.valueOf(totalQuantity));
    }

    @Override
    public ObjectListView toPosition() {
        ObjectList positions = new ObjectList();
        OrderType type = this.orderTypeBox.getOrderType();
        OrderEntry linkOrder;
        // The loop runs over groupDetails; each index picks the matching order to supply that
        // leg's account.
        for (int index = 0; index < this.groupDetails.size(); index++) {
            linkOrder = (OrderEntry) this.groupOrders.get(index);
            MultiLegOrder linkOrderDetails = (MultiLegOrder) this.groupDetails.get(index);
            linkOrderDetails.setRouting(type);
            linkOrderDetails.setPrice(this.priceField.getValue());
            linkOrderDetails.setStopPrice(this.limitField.getValue());
            positions.add(new TicketAccountPair(linkOrderDetails, linkOrder.getAccount()));
        }
        return positions.getView();
    }

    public String getGroupName() {
        return this.groupName;
    }
}
