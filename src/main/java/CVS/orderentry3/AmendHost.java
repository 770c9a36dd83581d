/*
 * Host that the amend dialog connects to and registers its order listener with, and asks for an
 * order's account or cached copy.
 */
package CVS.orderentry3;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;

public interface AmendHost {
    void connect();

    void disconnect();

    void addListener(OrderHandler amendOrderHandler);

    void removeListener(OrderHandler listener);

    AccountDescription getAccountFor(CVSOrder order);

    CVSOrder findOrder(AccountDescription accountDescription, String orderId);
}
