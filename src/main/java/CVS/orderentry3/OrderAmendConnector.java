/*
 * Connects order events from OrderEntryAPI to registered OrderHandler objects, and looks up
 * accounts and cached order details for them. connect registers a FillListener built with this
 * connector; disconnect unregisters it and releases the handler list. notifyListeners passes an
 * account and an order to each handler in registration order while holding the list's lock.
 */
package CVS.orderentry3;

import CVS.collections.ObjectList;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.util.ErrorReporter;

import java.util.Iterator;

public class OrderAmendConnector implements AmendHost {
    private ObjectList listeners = new ObjectList(1);
    private FillListener fillListener;

    @Override
    public void connect() {
        this.fillListener = new FillListener(this);
        OrderEntryAPI.getInstance().addEventListener(this.fillListener);
    }

    @Override
    public void disconnect() {
        OrderEntryAPI.getInstance().removeEventListener(this.fillListener);
        this.fillListener = null;
        this.listeners.release();
    }

    @Override
    public void addListener(OrderHandler listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(OrderHandler listener) {
        this.listeners.removeIdentity(listener);
    }

    void notifyListeners(AccountDescription account, CVSOrder order) {
        synchronized (this.listeners) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((OrderHandler) it.next()).dispatch(account, order);
            }
        }
    }

    @Override
    public AccountDescription getAccountFor(CVSOrder order) {
        // The order's account reference is mapped back to an account description through
        // OrderEntryAPI.
        return OrderEntryAPI.getInstance().getAccountForRef(order.getAccount());
    }

    @Override
    public CVSOrder findOrder(AccountDescription account, String orderId) {
        // Any failure during the lookup is reported with the order id and turned into a null
        // result, so callers must handle null.
        try {
            return OrderEntryAPI.getInstance().getOrderDetailsFor(account.getDescriptor(), account.getDescriptor().getOrder(), orderId);
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "CVSOrderAmendConnector - get from cache the order " + orderId);
            return null;
        }
    }
}
