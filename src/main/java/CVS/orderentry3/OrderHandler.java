package CVS.orderentry3;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;

/**
 * Receives an order for an account; each implementation decides when delivery happens.
 */
public interface OrderHandler {

    /**
     * Dispatches the order for the given account.
     *
     * @param acc   AccountDescription.
     * @param order CVSOrder.
     */
    void dispatch(AccountDescription acc, CVSOrder order);
}
