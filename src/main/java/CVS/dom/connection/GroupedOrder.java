package CVS.dom.connection;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Order result carrying copies of a list of orders.
 */

public class GroupedOrder extends BaseOrder {
    /**
     * copies of the grouped orders
     */
private ObjectList orderList;   

    /**
     * Constructor.
     * 
     * @param orderId order ID.
     * @param filledList list of orders to copy
     */
public GroupedOrder(final String orderId, final ObjectListView filledList) {
        // No source order is kept, so the given orderId becomes the fallback ID returned by
        // getOrderId.
        super(orderId, null);

        // A null or empty list leaves orderList null, so getOrderList returns null rather than an
        // empty view. Null entries are skipped, and each kept order is stored as a new CVSOrder
        // built from it.
        if (filledList != null && filledList.size() > 0) {
            orderList = new ObjectList(filledList.size());

            for (int i = 0; i < filledList.size(); i++) {
                CVSOrder sourceOrder = (CVSOrder)filledList.get(i);              
                if (sourceOrder != null) {
                    orderList.add(new CVSOrder(sourceOrder));
                }
            }
        }
    }       
 
    /**
     * Gets order list.
     * 
     * @return order list
     */
    public ObjectListView getOrderList() {
        if (orderList != null) {
            return orderList.getView();
        }
        return null;
    }
       
}
