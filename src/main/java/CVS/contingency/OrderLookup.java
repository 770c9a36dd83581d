/*
 * Resolves an order by id for the account given to setAccount and remembers the last order
 * returned. Each getOrder call looks the id up again through OrderEntryAPI and keeps whichever of
 * the fresh and remembered orders has the later source time. setOrderId drops the remembered
 * order, while setOrderAndId seeds it.
 */
package CVS.contingency;

import CVS.dom.connection.CVSOrder;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Timestamp2;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;

class OrderLookup {
    private MessageView account;
    private String orderId;
    private CVSOrder cachedOrder;

    public OrderLookup()
    {
    }

    public void setAccount(MessageView account)
    {
            this.account = account;
    }

    public void setOrderId(String orderId)
    {
            this.orderId = orderId;
            cachedOrder = null;
    }

    public String getOrderId()
    {
            return orderId;
    }

    public CVSOrder getOrder()
    {
            CVSOrder nextOrder = cachedOrder;

            CVSOrder order = lookupOrder(orderId);
            // Example: remembered source time 1500 ms, fresh 1200 ms keeps the remembered order;
            // equal or missing timestamps keep the fresh one.
            if ((nextOrder != null) && (order != null)
                    && (nextOrder != order)) {
                    Timestamp2 nextTs = nextOrder.getSourceTime();
                    Timestamp2 orderTs = order.getSourceTime();
                    if ((nextTs != null) && (orderTs != null) && (nextTs.getMillis() > orderTs.getMillis()))
                            order = nextOrder;
            }
            // A failed lookup returns the remembered order again rather than null.
            cachedOrder = (order != null) ? order : nextOrder;
            return cachedOrder;
    }

    private CVSOrder lookupOrder(String orderId)
    {
            CVSOrder result = null;
            try {
                    // With no account set this throws, and the error is reported below, giving
                    // null.
                    result = OrderEntryAPI.getInstance().getOrderEntry(account,
                            account.getOrder(), orderId);
            } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(),
                            "getOrderForId: account = " + account + ", order id = "
                                    + orderId);
            }

            return result;
    }

    public void setOrderAndId(String id, CVSOrder order) {
    	this.orderId = id;
    	this.cachedOrder = order;
    }
}
