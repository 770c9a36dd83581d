/*
 * Keeps one ContractRow per contract shown in a table and serves each row's graphical items to
 * cell renderers. setOrders rebuilds the map and queues every contract. The ContractUpdateQueue
 * later calls updateContract for each queued contract, which fetches working orders and the net
 * position for the current account and trading mode, pushes them into the row, and then calls
 * fireChanged once so the table model repaints. The constructor registers a ComponentsContingency
 * listener with the order entry API and controller, and release unregisters it and cancels the
 * queue. The entries map is the shared state, and the bulk rebuild and the enumeration both
 * synchronize on it.
 */
package CVS.q.j.orderentry;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry3.ColorSettings;
import CVS.orderentry3.GraphicalItemCollection;
import CVS.orderentry3.GraphicalOrder;
import CVS.orderentry3.GraphicalPosition;
import CVS.orderentry3.CellLookup;
import CVS.options.chain.CellSource;
import CVS.order.tooltip.TooltipSettings;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;

import java.util.Enumeration;
import java.util.Hashtable;

public class ContractDataProvider extends LifecycleObject implements CellLookup, CellSource
{
    private ContractTableModel contractTable;
    /**
     * Maps Contract to ContractRow. Hashtable locks each call on its own, so the synchronized
     * blocks on this map are what keep a clear-and-refill and a full enumeration from
     * interleaving.
     */
    private Hashtable entries;
    private OrderEntrySettings settings;
    private ComponentsContingency listener;
    private ContractUpdateQueue updateQueue;

    public ContractDataProvider(ContractTableModel table, OrderEntrySettings oeSettings)
    {
        contractTable = table;
        settings = oeSettings;
        entries = new Hashtable();
        // The queue attaches itself to a repeating timer in its own constructor, so it starts
        // ticking as soon as the provider exists.
        updateQueue = new ContractUpdateQueue(this);

        OrderEntryAPI api = OrderEntryAPI.getInstance();
        // With no API instance, no listener is created, and release also skips unregistering.
        if (api != null)
        {
            listener = new ComponentsContingency(this);
            api.addEventListener(listener);
            OrderEntryController.getInstance().addAccountListener(listener);
        }
    }

    @Override
    public void release() {
        // Makes release idempotent, so a second call returns before it touches fields that are
        // already nulled.
        if (isReleased2())
            return;
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api != null) {
            OrderEntryController.getInstance().removeAccountListener(listener);
            api.removeEventListener(listener);
            listener = null;
        }
        // After cancelling, addContract returns early, so refresh requests that arrive late are
        // dropped.
        updateQueue.cancelSafely();
        entries.clear();
        settings = null;
        // From here on, rowFor returns null and fireChanged does nothing, so renderers see empty
        // cells.
        contractTable = null;
        super.release();
    }

    public void setOrders(ObjectListView contracts)
    {
        // Reads the field into a local, so a release that nulls it between the check and the use
        // cannot cause a null dereference.
        OrderEntrySettings oeSettings = settings;
        if (oeSettings == null)
            return;
        ColorSettings cs = oeSettings.getQuoteSettings();
        TooltipSettings ds = oeSettings.getDisplayRules();
        synchronized (entries) {
            entries.clear();
            for (int i = 0; i < contracts.size(); i ++) {
                Contract c = (Contract) contracts.get(i);
                // Each contract gets a fresh, empty row. A contract that appears twice in the list
                // ends up with a single row, because put replaces the earlier one.
                entries.put(c, new ContractRow(this, cs, ds));
            }
        }
        // Every row stays empty until the queue's next tick runs updateContract for it.
        refreshAll();
    }

    // === DATA BINDINGS === //

    private ContractRow rowFor(int index)
    {
        ContractTableModel model = contractTable;
        if (model == null)
            return null;
        Contract c = model.contractAt(index);
        if (c == null)
            return null;
        // Rows are looked up by contract key, so a contract that is in the table but not in the
        // last setOrders list yields null and an empty cell.
        return (ContractRow) entries.get(c);
    }

    @Override
    public GraphicalItemCollection getCell(int rowIndex, int columnIndex) {
        ContractRow row = rowFor(rowIndex);
        if (row == null)
            return null;
        // columnIndex is not used, so every column of a row gets the same collection.
        return row.bindings;
    }

    /** The same cell as getCell, for the order entry cell renderer. */
    @Override
    public GraphicalItemCollection lookup(int rowIndex, int columnIndex) {
        return getCell(rowIndex, columnIndex);
    }

    @Override
    public GraphicalOrder getHeaderCell(int rowIndex, int columnIndex) {
        return null;
    }

    @Override
    public GraphicalOrder getFooterCell(int rowIndex, int columnIndex) {
        return null;
    }

    @Override
    public GraphicalPosition getSummaryCell(int rowIndex, int columnIndex) {
        return null;
    }

    // === UPDATE SUPPORT === //

    final void refreshContract(Contract c)
    {
        // A contract with no row queues nothing.
        if ((ContractRow) entries.get(c) == null)
            return;
        updateQueue.addContract(c);
    }
    
    final void refreshAll()
    {
        try {
            synchronized (entries) {
                for (Enumeration e = entries.keys(); e.hasMoreElements(); ) {
                    Contract c = (Contract)e.nextElement();
                    updateQueue.addContract(c);
                }
            }
        }
        catch (Throwable e) {
            // Errors are reported instead of thrown, so a failure partway through leaves only some
            // contracts queued.
            ErrorReporter.report(e, getClass(), "EQT - schedule updates for all");
        }
    }

    /**
     * The result may be null, and every caller below returns early when it is.
     */
    final AccountDescription getSession() {
        return OrderEntryController.getInstance().getCurrentAccountState();
    }

    /**
     * Called by the queue for each contract it drains. It returns silently when the contract has
     * no row, there is no API, or there is no account.
     */
    final void updateContract(Contract c)
    {
        try {
            ContractRow row = (ContractRow) entries.get(c);
            if (row == null)
                return;
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            if (api == null)
                return;
            AccountDescription session = getSession();
            if (session == null)
                return;
            ObjectList working = new ObjectList();
            // Asks for the account's orders in the current trading mode for this contract and
            // keeps only those that OrderStatusHelper.isWorking accepts.
            ObjectListView wo = api.getOrdersSorted(session,
                    OrderEntryController.getInstance().getTradingMode(), c);
            if (wo != null)
                for (int i = 0; i < wo.size(); i ++)
                {
                    CVSOrder order = (CVSOrder) wo.get(i);
                    if (OrderStatusHelper.isWorking(order))
                        working.add(order);
                }
            row.setOrders(working.getView());
            working.release();

            // The position lookup takes the account descriptor, while the order lookup takes the
            // account state itself.
            NetPosition position = api.getPositionFor(session.getDescriptor(),
                    OrderEntryController.getInstance().getTradingMode(), c);
            row.setNetPosition(position);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EQT - perform updates for: " + c);
        }
    }

    /**
     * Called once per queue batch, so many contract updates cause a single table repaint.
     */
    final void fireChanged() {
        ContractTableModel model = contractTable;
        if (model != null)
            model.fireTableDataChanged();
    }

    /**
     * Returns null when there is no API or no account, and also when the lookup throws, in which
     * case the error is reported first.
     */
    public NetPosition getNetPosition(Contract c) {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api == null)
            return null;
        AccountDescription session = getSession();
        if (session == null)
            return null;
        NetPosition value = null;
        try {
            value = api.getPositionFor(session.getDescriptor(),
                    OrderEntryController.getInstance().getTradingMode(), c);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EQT - net position for: " + c);
        }
        return value;
    }

    /**
     * Returns null when there is no API or no account. A query that throws still yields a list,
     * empty or partly filled. The caller owns the list and releases it.
     */
    public ObjectList getWorkingOrders(Contract c) {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api == null)
            return null;
        AccountDescription session = getSession();
        if (session == null)
            return null;
        ObjectList working = new ObjectList();
        try {
            ObjectListView wo = api.getOrdersSorted(session,
                    OrderEntryController.getInstance().getTradingMode(), c);
            if (wo != null)
                for (int i = 0; i < wo.size(); i ++)
                {
                    CVSOrder order = (CVSOrder) wo.get(i);
                    if (OrderStatusHelper.isWorking(order))
                        working.add(order);
                }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EQT - working orders for: " + c);
        }
        return working;
    }

    /**
     * Same contract as getWorkingOrders, but it queries getActiveOrders and keeps the orders that
     * isUnplaced accepts.
     */
    public ObjectList getUnplacedOrders(Contract c) {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api == null)
            return null;
        AccountDescription session = getSession();
        if (session == null)
            return null;
        ObjectList working = new ObjectList();
        try {
            ObjectListView wo = api.getActiveOrders(session,
                    OrderEntryController.getInstance().getTradingMode(), c);
            if (wo != null)
                for (int i = 0; i < wo.size(); i ++)
                {
                    CVSOrder order = (CVSOrder) wo.get(i);
                    if (OrderStatusHelper.isUnplaced(order))
                        working.add(order);
                }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EQT - unplaced orders for: " + c);
        }
        return working;
    }
}
