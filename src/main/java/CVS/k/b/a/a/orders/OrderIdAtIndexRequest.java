package CVS.k.b.a.a.orders;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.a.orders.monitors.MonitorRegistry;
import CVS.k.b.a.a.orders.monitors.OrderFilterMonitor;
import CVS.k.b.a.a.orders.monitors.OrderSetListener;
import CVS.k.b.a.a.orders.monitors.PositionFilter;
import CVS.k.server.QelServer;
import CVS.orderentry.SecurityCache;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

/**
 * Reports the id of the order at a one-based index in a filtered order list, refreshing whenever
 * that list changes.
 */
public class OrderIdAtIndexRequest extends AbstractFunction implements OrderSetListener {


    //----------------------------------
    // m e m b e r   d a t a
    //---------------------------------

   /**
     * Monitor supplying the filtered orders.
     */
    private OrderFilterMonitor orderHandle;

    private PositionFilter orderQuery;

    private int index;


    //---------------------------------
    // c o n s t r u c t o r
    //---------------------------------

    /**
     * Create a new Order Id at Index Request handler object.
     * @param functionMessage the orderIdAtIndex function, including all parameters.
     * @param parse a String array of tokens for this header.
     * @param server the QelServer subscription this request was made for
     */
    public OrderIdAtIndexRequest(final String functionMessage, final String[] parse, final QelServer server) {
        super(functionMessage, parse, server);
    }

    @Override
    public void markClosed() {
        // The lock below is the one processOrderAtIndex holds, so releasing the monitor cannot
        // interleave with acquiring it.
        if (isClosed()) {
            return;
        }

        synchronized (this) {
            if (orderHandle != null) {
                // Stop receiving change events before handing the monitor back to the registry.
                orderHandle.removeListener(this);
                MonitorRegistry.getInstance().releaseOrderFilterMonitor(orderHandle);
                orderHandle = null;
            }
        }

        super.markClosed();
    }
    //---------------------------------
    // p u b l i c   m e t h o d s
    //---------------------------------

    @Override
    public String getName() {
        return "orderIdAtIndex";
    }


    @Override
    public void calculate(String... parameters) {

        if (parameters == null) {
            reportError("Invalid arguments");
            return;
        }

        if (parameters.length != 5) {
            reportError("Invalid number of arguments");
            return;
        }

        // Parameters are provider, account, contract, order status and index; the work is queued
        // on the QELOrders context instead of done here.
        final OrderIdAtIndexTask contractWrapper = new OrderIdAtIndexTask(this, parameters);
        ContextRegistry.getOrCreateInstance().getContext("QELOrders")
                .enqueue(contractWrapper);
    }

    void processOrderAtIndex(final String[] parameters) {

        try {
            String provider = parameters[0].trim();

            if (provider == null || provider.length() == 0) {
                reportError("Provider not specified");
                return;
            }

            String acct = parameters[1].trim();

            if (acct == null || acct.length() == 0) {
                reportError("Account not specified");
                return;
            }

            // A blank contract is allowed; the filter is then built with a null contract.
            boolean hasContract = true;
            String ctRdn = parameters[2].trim();
            if (ctRdn == null || ctRdn.length() == 0) {
                hasContract = false;
            }

            Contract ctract = null;
            if (hasContract) {
                // look up the contract; if it is not found the default null value is used.
                ctract = SecurityCache.getInstance().getSecurity(ctRdn);
                if (ctract == null) {
                    ctract = null;
                }
            }

            //----------------------------
            // process the queried kind of orders
            //----------------------------
            boolean workOnly = false;
            String sts = parameters[3].trim();
            // Only "WRK", in any letter case, sets workOnly; blank or other values leave it false.
            if (sts != null && sts.equalsIgnoreCase("WRK")) {
                workOnly = true;
            }

            //----------------------------
            // Prepare the orders filter
            //----------------------------
            orderQuery = new PositionFilter(ctract, workOnly);

            //------------------------------
            // get the index
            //------------------------------
            String sval = parameters[4].trim();
            if (sval == null || sval.length() == 0) {
                reportError("Index not specified");
                return;
            }
            else {
                index = 0;
                try {
                    // Non-numeric text is treated as 0 so it falls into the same rejection as zero
                    // and negatives.
                    index = Integer.parseInt(sval);
                }
                catch (NumberFormatException ntm) {
                    index = 0;
                }
                // Input is one-based, so "3" is stored as index 2 below.
                if (index <= 0) {
                    reportError("Invalid index '" + sval + "'");
                    return;
                }
            }
            // make it zero base
            index--;

            // The closed check and the acquisition happen under the lock close uses to release the
            // monitor.
            synchronized (this) {
                // see if it has been asked to close while we were busy doing something
                if (isClosed()) {
                    return;
                }

                // get the monitor
                if (orderHandle == null)
                {
                    // A monitor is acquired only once; later calls keep it, whatever orderQuery
                    // they build.
                    orderHandle = MonitorRegistry.getInstance().getOrderFilterMonitor(provider, acct, orderQuery);
                    orderHandle.addListener(this);
                }
            }

            // refresh the value
            refreshOrderValue();
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "process order at index");
            reportError("Exception when trying to obtain the order id.");
        }

    }

    final void refreshOrderValue() {
        // if it has been closed then no need to refresh
        OrderFilterMonitor oh = orderHandle;
        // Read once into oh so a concurrent close nulling the field cannot fail this between check
        // and use.
        if (oh == null) {
            return;
        }

        CVSOrder order = null;
        ObjectListView orders = oh.getOrders();
        synchronized (orders.getList()) {
            // get the order at that index
            order = (CVSOrder)orders.get(index);
        }

        String orderId = (order == null) ? null : order.getThisOrderId();
        // The result goes out through reportError: the order id, or " - " when no order or id is
        // found.
        if (orderId != null) {
            reportError(orderId);
        }
        else {
            reportError(" - ");
        }
    }

    @Override
    public void ordersChanged(final ObjectListView orders) {
        // The refresh is queued on the QELOrders context rather than run inside the change
        // callback.
        RunnableTask rtask = new OrderIdAtIndexReloadTask(this);
        ContextRegistry.getOrCreateInstance().getContext("QELOrders")
                .enqueue(rtask);
    }
}
