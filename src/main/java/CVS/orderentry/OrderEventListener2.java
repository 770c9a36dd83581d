/*
 * Callback for changes to an account's orders and positions. Orders arrive as added, updated or
 * removed together with their account, positions arrive as contingencies, and onRefresh carries no
 * data.
 */
package CVS.orderentry;

import CVS.contingency.OrderContingency;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;

public interface OrderEventListener2 {
    void onOrderAdded(AccountDescription account, CVSOrder order, boolean flag);

    void onOrderUpdated(AccountDescription account, OrderEntry entry, boolean flag);

    void onOrderRemoved(AccountDescription account, OrderEntry entry, boolean flag);

    void onRefresh();

    void onPositionAdded(OrderContingency contingency, boolean flag);

    void onPositionUpdated(OrderContingency contingency, boolean flag);

    void onPositionRemoved(OrderContingency contingency, boolean flag);
}
