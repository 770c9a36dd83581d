/*
 * Holds the order-entry view for one chart contract: its net position, its open and working
 * orders, and a list of ValueListener callbacks. The constructor registers one DirtyFlagListener
 * with both the order-entry API and its controller. It also attaches a repeating DirtyFlagUpdater
 * to a shared timer group, and both helpers receive this object. setContract normalizes the
 * contract and then runs refreshPositions and refreshOrders, each of which rebuilds its data and
 * notifies every listener. release undoes the registrations.
 */
package CVS.chart.orderentry;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.TradingMode;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

public class OrderEntryDataSource extends LifecycleObject {
    private Contract contract;
    private NetPosition position;
    private ObjectList openOrders;
    private ObjectList workingOrders;
    private ObjectList listeners;
    /**
     * Volatile, so a flag set on one thread is visible to any other thread that reads it, without
     * locking.
     */
    volatile boolean ordersDirty;
    volatile boolean positionsDirty;
    private DirtyFlagUpdater refreshTask;
    private DirtyFlagListener orderObserver;

    public OrderEntryDataSource() {
        this.contract = null;
        this.position = null;
        this.openOrders = new ObjectList(5);
        this.workingOrders = new ObjectList(5);
        OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
        // Without an order-entry API no observer is created, so orderObserver stays null and only
        // the timer task is attached.
        if (oeAPI != null) {
            this.orderObserver = new DirtyFlagListener(this);
            oeAPI.addEventListener(this.orderObserver);
            OrderEntryController.getInstance().addListener(this.orderObserver);
        }

        this.listeners = new ObjectList(1);
        this.refreshTask = new DirtyFlagUpdater(this);
        TimerRegistry.getOrCreateInstance().getGroup("Charts-oe updates observer task").attachRepeating(this.refreshTask, 500L, 500L);
    }

    @Override
    public void release() {
        // Returns at once on a repeated call, so a second release does nothing.
        if (this.isReleased2()) return;
        // The timer task is cancelled first, so it does not run against the lists released below.
        this.refreshTask.cancelSafely();
        this.listeners.release();
        OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
        if (oeAPI != null) {
            oeAPI.removeEventListener(this.orderObserver);
            OrderEntryController.getInstance().removeListener(this.orderObserver);
        }

        this.openOrders.release();
        this.workingOrders.release();
        this.position = null;
        this.contract = null;
        super.release();
    }

    public NetPosition getPositionSet() {
        return this.position;
    }

    /**
     * Collects the position entries whose account name equals the order's getThisOrderId value. It
     * returns null, never an empty view, in these cases: the id is null, there is no position or
     * snapshot, nothing matches, or any Throwable is thrown (which is also reported).
     */
    public ObjectListView getPositionsFor(CVSOrder order) {
        try {
            String accountKey = order.getThisOrderId();
            if (accountKey == null) {
                return null;
            } else if (this.position == null) {
                return null;
            } else {
                ObjectListView positionList = this.position.getPositionSnapshot();
                if (positionList == null) {
                    return null;
                } else {
                    // Locks the snapshot's backing list, so other code synchronizing on it cannot
                    // change it during the index loop. The result list is created only on the
                    // first match.
                    synchronized (positionList.getList()) {
                        ObjectList positions = null;

                        for (int i = 0; i < positionList.size(); ++i) {
                            OrderEntry pos = (OrderEntry) positionList.get(i);
                            if (pos != null && pos.getAccountName() != null && pos.getAccountName().equals(accountKey)) {
                                if (positions == null) {
                                    positions = new ObjectList(1);
                                }

                                positions.add(pos);
                            }
                        }

                        return positions != null ? positions.getView() : null;
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "get positions");
            return null;
        }
    }

    public ObjectListView getOpenOrders() {
        return this.openOrders.getView();
    }

    public ObjectListView getWorkingOrders() {
        return this.workingOrders.getView();
    }

    public void setContract(Contract contract) {
        try {
            ContractFactory contractFactory = ContractFactory.getInstance();
            // Only a contract that the factory can resolve and whose quantity is not zero is
            // normalized. Otherwise, or when normalize returns null, the given contract is kept as
            // it is, null included.
            if (contractFactory.canResolve(contract) && !contractFactory.isZeroQuantity(contract)) {
                Contract contract2 = contractFactory.normalize(contract);
                if (contract2 != null) {
                    contract = contract2;
                }
            }

            this.contract = contract;
            // Positions are refreshed before orders, so listeners get onPositionChanged before
            // onListChanged. A failure is reported, not thrown, after the new contract is already
            // stored.
            this.refreshPositions();
            this.refreshOrders();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Charts OE - set contract");
        }
    }

    public Contract getContract() {
        return this.contract;
    }

    final void refreshPositions() {
        OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
        // With no API, the position is left unchanged and no listener is notified.
        if (oeAPI == null) {
            return;
        } else {
            OrderEntryController controller = OrderEntryController.getInstance();
            MessageView avc = controller.getCurrentAccount();
            TradingMode tradingMode = controller.getTradingMode();
            // A null contract clears the position, and listeners still get onPositionChanged with
            // null.
            if (this.contract != null) {
                this.position = oeAPI.getPositionFor(avc, tradingMode, this.contract);
            } else {
                this.position = null;
            }

            this.notifyPositionsUpdated();
        }
    }

    /**
     * Synchronized so that two refreshes cannot interleave their clear and addAll steps. The
     * getters are not covered by this lock.
     */
    final synchronized void refreshOrders() {
        OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
        if (oeAPI == null) {
            return;
        }

        TradingMode tradingMode = OrderEntryController.getInstance().getTradingMode();

        AccountDescription account = OrderEntryController.getInstance().getCurrentAccountState();

        // Both lists are emptied before refilling. A null contract or a null result from the API
        // therefore leaves that list empty rather than holding the previous contract's orders.
        this.openOrders.clear();
        this.workingOrders.clear();
        if (this.contract != null) {
            ObjectListView orders = oeAPI.getOrdersSorted(account, tradingMode, this.contract);
            if (orders != null) {
                this.openOrders.addAll(orders);
            }

            orders = oeAPI.getLoadedOrders(account, tradingMode, this.contract);
            if (orders != null) {
                this.workingOrders.addAll(orders);
            }
        }

        // Listeners receive only the open-orders view; working orders are read through
        // getWorkingOrders.
        this.notifyOrdersUpdated();
    }

    public void addListener(ValueListener valueListener) {
        this.listeners.add(valueListener);
    }

    public void removeListener(ValueListener valueListener) {
        // Removes by identity, not by equals.
        this.listeners.removeIdentity(valueListener);
    }

    private void notifyPositionsUpdated() {
        // Listeners are called in list order. Null entries are skipped, and an exception from one
        // listener is reported without stopping the rest.
        for (int i = 0; i < this.listeners.size(); i++) {
            ValueListener listener = (ValueListener) this.listeners.get(i);
            if (listener != null) {
                try {
                    listener.onPositionChanged(this.position);
                } catch (Exception e) {
                    ErrorReporter.report(e, this.getClass(), "Modules/Charts/OrderEntry/CVSOrderEntryDataSource - positionsUpdated");
                }
            }
        }
    }

    private void notifyOrdersUpdated() {
        for (int i = 0; i < this.listeners.size(); i++) {
            ValueListener listener = (ValueListener) this.listeners.get(i);
            if (listener != null) {
                try {
                    listener.onListChanged(this.openOrders.getView());
                } catch (Exception e) {
                    ErrorReporter.report(e, this.getClass(), "Modules/Charts/OrderEntry/CVSOrderEntryDataSource - ordersUpdated");
                }
            }
        }
    }

    final void notifyAccountActivated() {
        for (int i = 0; i < this.listeners.size(); i++) {
            ValueListener listener = (ValueListener) this.listeners.get(i);
            if (listener != null) {
                try {
                    // The current account state is fetched again for each listener.
                    listener.onAccountChanged(OrderEntryController.getInstance().getCurrentAccountState());
                } catch (Exception e) {
                    ErrorReporter.report(e, this.getClass(), "Modules/Charts/OrderEntry/CVSOrderEntryDataSource - accountActivated");
                }
            }
        }
    }


    public ContractProfitEngine getAccountSnapshot() {
        OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
        if (oeAPI == null) {
            return null;
        } else {
            AccountDescription account = OrderEntryController.getInstance().getCurrentAccountState();

            // Returns null when there is no API or no current account. Otherwise it returns the
            // contract engine for that account and the held contract, which may be null.
            return account == null ? null : oeAPI.getOrderRules(OrderEntryController.getInstance().getTradingMode()).getContractEngine(account, this.contract);
        }
    }
}
