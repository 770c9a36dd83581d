/*
 * Keeps the inherited position set in step with the net positions of the current trading mode. It
 * listens to the order-entry controller for mode changes and observes the PositionLedgerEngine for
 * that mode, moving the observer to a new engine whenever the mode changes. Every event funnels
 * into notifyListeners. On the event thread, that call only schedules a PositionsRefreshTask on
 * the "WI" context; the positions are read and pushed only when it is called off the event thread.
 */
package CVS.options.pricing;

import CVS.collections.ObjectListView;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.events.AccountNotifier;
import CVS.orderentry2.AccountCacheListener;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionLedgerEngine;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

public class NetPositionsMonitor extends NetPositionsMonitor2 implements AccountCacheListener, AccountNotifier {
    private TradingMode netPositions;
    private PositionLedgerEngine positionsSource;
    /**
     * Marks that a refresh task is queued and not yet run, so a burst of events on the event
     * thread posts one task. It is volatile because the task clears it from another context.
     */
    volatile boolean refreshPending;

    public NetPositionsMonitor() {
        OrderEntryController controller = OrderEntryController.getInstance();
        netPositions = controller.getTradingMode();
        controller.addAccountListener(this);
        OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
        positionsSource = orderEntryAPI.getOrderRules(netPositions);
        positionsSource.addObserver(this);
        // Cleared before the first notify so that this call can post a refresh.
        refreshPending = false;
        notifyListeners();
    }

    @Override
    public void release() {
        if(isReleased2())
            return;
        PositionLedgerEngine tempSource = positionsSource;
        if(tempSource != null) {
            tempSource.removeObserver(this);
            positionsSource = null;
        }
        // The account listener is removed only while a mode is held, and then the mode is nulled.
        TradingMode positions = netPositions;
        if(positions != null) {
            OrderEntryController.getInstance().removeAccountListener(this);
            netPositions = null;
        }
        super.release();
    }

    @Override
    public void notifyAccount(TradingMode mode,AccountDescription accountDescription) {
        // The check is a reference comparison, so the same mode object again leaves the
        // registrations alone. A new mode moves the observer from the old engine to that mode's
        // engine and then refreshes.
        if(mode != netPositions) {
            netPositions = mode;
            if(positionsSource != null)
                positionsSource.removeObserver(this);
            OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
            positionsSource = orderEntryAPI.getOrderRules(netPositions);
            positionsSource.addObserver(this);
            notifyListeners();
        }
    }

    @Override
    public void onAccountAdded(AccountDescription accountDescription,ObjectListView notesChanged) {
        notifyListeners();
    }

    @Override
    public void onAccountRemoved(AccountDescription accountDescription,ObjectListView remaining) {
        notifyListeners();
    }

    /* no updates if disposed */
    final void notifyListeners() {
        // Calls on the event thread collapse into one posted task while refreshPending is set;
        // later calls return at once.
        if(ThreadSupport.isOnEventThread()) {
            if(!refreshPending) {
                refreshPending = true;
                ContextRegistry.getOrCreateInstance().getContext("WI")
                               .post(new PositionsRefreshTask(this));
            }
            return;
        }
        // The released check is only on the direct path, so a task posted before release still
        // exits here.
        if(isReleased2())
            return;
        try {
            PositionLedgerEngine tempSource = positionsSource;
            if(tempSource != null)
                updatePositions(tempSource.getAllNetPositions());
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - net positions monitor - update");
        }
    }
}
