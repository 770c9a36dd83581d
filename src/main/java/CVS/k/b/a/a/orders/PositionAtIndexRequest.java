package CVS.k.b.a.a.orders;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.dom.connection.OrderEntry;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.k.b.a.a.orders.monitors.FilterKind;
import CVS.k.b.a.a.orders.monitors.MonitorRegistry;
import CVS.k.b.a.a.orders.monitors.OrderFilter;
import CVS.k.b.a.a.orders.monitors.PositionFeed;
import CVS.k.b.a.a.orders.monitors.PositionListener;
import CVS.k.server.QelServer;
import CVS.orderentry.SecurityCache;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

/**
 * Reports a formatted value for the position at a one-based index in a filtered position feed,
 * refreshed whenever the feed changes.
 */
public class PositionAtIndexRequest extends AbstractFunction implements PositionListener {


    //----------------------------------
    // m e m b e r   d a t a
    //---------------------------------

    /**
     * Monitor supplying the filtered positions.
     */
    private PositionFeed positionHandle;

    private OrderFilter positionQuery;

    private int index;


    //---------------------------------
    // c o n s t r u c t o r
    //---------------------------------

    /**
     * Create a new Position at Index Request handler object.
     * @param functionMessage the positionAtIndex function, including all parameters.
     * @param parse a String array of tokens for this header.
     * @param server the QelServer subscription this request was made for
     */
    public PositionAtIndexRequest(final String functionMessage, final String[] parse, final QelServer server) {
        super(functionMessage, parse, server);
    }

    @Override
    public void markClosed() {
        if (isClosed()) {
            return;
        }

        // Shares the lock with processPositionAtIndex, so releasing the feed cannot interleave
        // with acquiring it; the listener is removed before release.
        synchronized (this) {
            if (positionHandle != null) {
                positionHandle.removeListener(this);
                MonitorRegistry.getInstance().releaseSelectorMonitor(positionHandle);
                positionHandle = null;
            }
        }

        super.markClosed();
    }
    //---------------------------------
    // p u b l i c   m e t h o d s
    //---------------------------------

    @Override
    public String getName() {
        return "positionAtIndex";
    }


    @Override
    public void calculate(String... parameters) {

        if (parameters == null) {
            reportError("Invalid arguments");
            return;
        }

        // Parameters are provider, account, contract, position kind and index; processing is
        // queued on the QELPositions context.
        if (parameters.length != 5) {
            reportError("Invalid number of arguments");
            return;
        }

        final PositionAtIndexTask contractWrapper = new PositionAtIndexTask(this, parameters);
        ContextRegistry.getOrCreateInstance().getContext("QELPositions")
                .enqueue(contractWrapper);
    }

    void processPositionAtIndex(final String[] parameters) {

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

            boolean hasContract = true;
            String ctRdn = parameters[2].trim();
            if (ctRdn == null || ctRdn.length() == 0) {
                hasContract = false;
            }

            //------------------------------
            // get the index
            //------------------------------
            String sval = parameters[4].trim();
            // A blank index is rejected here, before the contract is looked up.
            if (sval == null || sval.length() == 0) {
                reportError("Index not specified");
                return;
            }

            // Stays null when no contract is given or getSecurity returns null; the filter is then
            // built with a null contract.
            Contract ctract = null;
            if (hasContract) {
                ctract = SecurityCache.getInstance().getSecurity(ctRdn);
            }

            //----------------------------
            // process the queried kind of position
            //----------------------------
            FilterKind sts = null;
            String type = parameters[3].trim();
            // A blank kind, or one fromLabel maps to null, falls back to FilterKind.ALL.
            if(type != null && !type.isEmpty()) {
                sts = FilterKind.fromLabel(type);
            }
            if(sts == null) {
                sts = FilterKind.ALL;
            }

            //----------------------------
            // Prepare the positions filter
            //----------------------------
            positionQuery = new OrderFilter(ctract, sts);

            //------------------------------
            // process the index
            //------------------------------
            index = 0;
            try {
                // Non-numeric text becomes 0 and is rejected with zero and negatives; "1" becomes
                // index 0 below.
                index = Integer.parseInt(sval);
            }
            catch (NumberFormatException ntm) {
                index = 0;
            }
            if (index <= 0) {
                reportError("Invalid index '" + sval + "'");
                return;
            }
            // make it zero base
            index--;

            // The closed check and the acquisition share the lock close uses; only the first call
            // that gets here acquires a feed, and later ones reuse it whatever positionQuery they
            // build.
            synchronized (this) {
                // see if it has been asked to close while we were busy doing something
                if (isClosed()) {
                    return;
                }

                // get the monitor
                if (positionHandle == null)
                {
                    positionHandle = MonitorRegistry.getInstance().getSelectorMonitor(provider, acct, positionQuery);
                    positionHandle.addListener(this);
                }
            }

            // refresh the value
            refreshPositionValue();
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "process position at index");
            reportError("Exception when trying to obtain the position id.");
        }

    }

    final void refreshPositionValue() {
        // if it has been closed then no need to refresh
        PositionFeed oh = positionHandle;
        // Read once into oh so a concurrent close nulling the field cannot fail this between check
        // and use.
        if (oh == null) {
            return;
        }

        OrderEntry order = null;
        ObjectListView orders = oh.getPositions();
        synchronized (orders.getList()) {
            // get the position at that index
            order = (OrderEntry)orders.get(index);
        }

        // The position's order id value, or null when none is found, is formatted with the current
        // query and sent through reportError.
        reportError(oh.formatSymbol(order == null ? null : order.getOrderIdValue(),
                positionQuery));
    }

    @Override
    public void onPositions(final ObjectListView orderList) {
        // The refresh is queued on QELPositions rather than run inside the feed callback.
        RunnableTask rtask = new PositionAtIndexReloadTask(this);
        ContextRegistry.getOrCreateInstance().getContext("QELPositions")
                .enqueue(rtask);
    }
}
