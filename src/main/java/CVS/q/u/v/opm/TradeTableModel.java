/*
 * Listens for order entry events and passes the matching ones to an OpmModel host, either as
 * single adds, removals and fill updates or as a full refresh. Each event handler first checks a
 * pause flag under a shared lock. While paused, events are dropped and only a changed flag is
 * kept; consumePendingChange reports and clears it as it lifts the pause, so the caller knows
 * whether to reload. Position, order and fill events for a specific account are kept only when
 * that account matches currentAccount, which is either the followed selected item or an account
 * resolved from the host, its settings or the controller. The same model also answers position,
 * order and status-text queries for that account.
 */
package CVS.q.u.v.opm;

import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.ContingentOrderInfo;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.events.AccountNotifier;
import CVS.events.EventType;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.NetPosition;
import CVS.order.CareAction;
import CVS.order.FeedSource;
import CVS.order.OrderStatus;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;
import app.order.text.OrderStatusHelper;

public class TradeTableModel extends NoOpParkCareListener implements AccountNotifier {
    private OrderEntryAPI dataModel;
    private OpmModel host;


    private boolean followAccount;
    private ContingentOrderInfo selectedItem;
    /**
     * Guards paused and changedWhilePaused, which both the event handlers and the pause/consume
     * callers read and write.
     */
    private Object lock = new Object();
    private boolean paused;
    private boolean changedWhilePaused;

    public TradeTableModel(OpmModel host) {
        this.dataModel = OrderEntryAPI.getInstance();
        OrderEntryController.getInstance().addListener(this);
        this.dataModel.addListener(this);
        this.host = host;

        // Starts unpaused with no pending change; the returned flag is ignored here.
        consumePendingChange();

    }

    /**
     * True trades the event listener registration for a state listener on the data model; false
     * reverses it.
     */
    public void setActive(boolean b) {
        if (b) {
            // if active change from event listener to state listener
            this.dataModel.removeEventListener(this);
            this.dataModel.addStateListener(this);
        } else {
            this.dataModel.removeStateListener(this);
            this.dataModel.addListener(this);
        }
    }

    // unregisters this model's listeners
    public void dispose() {
        // Removes both kinds of data model registration, since either may be active depending on
        // the last setActive call.
        dataModel.removeEventListener(this);
        dataModel.removeStateListener(this);
        OrderEntryController.getInstance().removeListener(this);
    }

    /**
     * Clears any earlier pending flag, so consumePendingChange reports only changes that arrive
     * after this call.
     */
    public void pause() {
        synchronized (lock) {
            paused = true;
            changedWhilePaused = false;
        }
    }

    /**
     * Lifts the pause and returns whether any event arrived while paused. It resets the flag, so
     * each pause reports at most one change.
     */
    public boolean consumePendingChange() {
        boolean changed = false;
        synchronized (lock) {
            paused = false;
            changed = changedWhilePaused;
            changedWhilePaused = false;
        }
        return changed;
    }


    public boolean hasAccount() {
        return dataModel != null;
    }

    /**
     * Returns the selected item when following it, otherwise the resolved account.
     */
    public AccountDescription currentAccount() {
        return isFollowAccount() ? getSelectedItem() : resolveAccount();
    }

    /**
     * True when the view spans a group of several accounts, whose amounts may be in several
     * currencies.
     */
    public boolean isMultiCurrencyView() {
        AccountDescription account = currentAccount();
        return account instanceof AccountGroup2 && ((AccountGroup2) account).size() > 1;
    }

    /**
     * Tries three sources in order. First comes the host's applied account, mapped for the current
     * trading mode. Next is the override view account, used when overriding is on or the host is
     * ready. Last, only while the host is not ready, comes the controller's current account state.
     * If the host is ready and neither of the first two yields an account, the result is null and
     * every account match then fails.
     */
    public AccountDescription resolveAccount() {
        // An account applied to the host (single-account OPM) comes first.
        MessageView applied = host.getAppliedAccount();
        if (applied != null && dataModel != null) {
            AccountDescription desc = dataModel.getAccountForRefMode(applied, OrderEntryController.getInstance().getTradingMode());
            if (desc != null)
                return desc;
        }
        if ((host.dataSource().isOverrideDefaultAccount() || host.isReady()) && dataModel != null) {
            TradingMode mode = OrderEntryController.getInstance().getTradingMode();
            // Paper mode picks the paper override account; any other mode asks for the non-paper
            // one.
            boolean isPaper = mode == TradingMode.PAPER;
            MessageView overrideAccount = host.dataSource().getOverrideViewAccount(isPaper);
            if (overrideAccount != null) {
                AccountDescription desc = dataModel.getAccountForRefMode(overrideAccount, mode);
                if (desc != null)
                    return desc;
            }
        }
        // fall back to the order entry's current account
        if (!host.isReady()) {
            return OrderEntryController.getInstance().getCurrentAccountState();
        }

        return null;
    }

    public CVSOrder lookupPosition(CVSOrder placedOrder) {
        MessageView account = placedOrder.getAccount();
        // An account whose feed is PTS is looked up in paper mode; any other feed uses live.
        boolean isPaper = FeedSource.PTS == account.getAccount();
        return dataModel.getOrderEntry(account, isPaper ? TradingMode.PAPER : TradingMode.LIVE, placedOrder.getThisOrderId());
    }

    public NetPosition getPositionFor(Contract contract) {
        AccountDescription account = currentAccount();
        MessageView messageAccount = account != null ? account.getDescriptor() : null;
        return dataModel.getPositionFor(messageAccount, OrderEntryController.getInstance().getTradingMode(), contract);
    }

    public ObjectListView fetchOrders() {
        AccountDescription account = currentAccount();
        MessageView messageAccount = account != null ? account.getDescriptor() : null;
        return dataModel.getPositions(messageAccount, OrderEntryController.getInstance().getTradingMode());
    }

    public ObjectListView fetchAllOrders() {
        AccountDescription account = currentAccount();
        TradingMode mode = OrderEntryController.getInstance().getTradingMode();
        // Behind the feature gate the result is a newly built list. Otherwise the data model's
        // working-order view is returned directly.
        if (FeatureGate.isDevOrEclipseFeatureOn()) {
            // new orders except the unplaced-deleted ones, followed by the working orders
            ObjectList orders = new ObjectList();
            ObjectListView newOrders = dataModel.getNewOrders(account, mode);
            for (int i = 0; i < newOrders.size(); i++) {
                CVSOrder item = (CVSOrder)newOrders.get(i);
                if (item.getState() != OrderStatus.UNPLACED_DELETED)
                    orders.add(item);
            }
            orders.addAll(dataModel.getWorkingOrders(account, mode));
            return orders.getView();
        }
        return dataModel.getWorkingOrders(account, mode);

    }

    public String statusText(ContingentOrderInfo order) {
        return dataModel.getOrderStatusText(order, OrderEntryController.getInstance().getTradingMode());
    }

    public void updateItem(ContingentOrderInfo item) {
        dataModel.updateOrderFromServer(item, OrderEntryController.getInstance().getTradingMode());
    }

    public OrderEntryAPI getDataModel() {
        return dataModel;
    }

    public boolean isFollowAccount() {
        return followAccount;
    }

    public void setFollowAccount(boolean followAccount) {
        this.followAccount = followAccount;
    }

    public ContingentOrderInfo getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(ContingentOrderInfo item) {
        selectedItem = item;
    }

    @Override
    public void fireActionEnded(EventType event, Object arg) {
        synchronized (lock) {
            if (paused) {
                changedWhilePaused = true;
                return;
            }
        }
        if (null != arg) {
            if (arg instanceof AccountDescription) {
                AccountDescription account = (AccountDescription) arg;
                // Passing true requires an exact match when the current account is a group. An
                // event for a single member of that group is therefore ignored here.
                if (!accountMatches(account, true))
                    return;
            } else if (arg instanceof AccountSettings) {
                if (event == EventType.LOADING_DATA) {
                    AccountSettings account = (AccountSettings) arg;
                    // if account available and not equal to the account set then ignore
                    AccountDescription acct = currentAccount();
                    // Settings events are filtered only for LOADING_DATA and only when a current
                    // account with settings exists. With no current account, the event goes on to
                    // refresh.
                    if ((acct != null) && (acct.getSettings() != null) && (!acct.getSettings().equals(account)))
                        return;
                }
            }
        }
        // Only these two event types trigger a refresh. Every other event type passes through the
        // checks above and then does nothing.
        if (event == EventType.LOADING_DATA)
            host.refresh();

        if (event == EventType.POSITIONS_UPDATED)
            host.refresh();
    }

    @Override
    public void firePositionsAdded(AccountDescription account, OrderEntry entry, boolean isLiveTrading) {
        synchronized (lock) {
            if (paused) {
                changedWhilePaused = true;
                return;
            }
        }
        // When following, only fills count, and the account checked is the fill's contingency
        // rather than the event's account.
        if (followAccount) {
            if (!(entry instanceof FilledOrder))
                return;
            account = ((FilledOrder) entry).getContingency();
        }
        if (isAccountMatch(account))
            host.addOrder(entry);
        else {
            AccountDescription acct = currentAccount();
            host.log("Position not added because it is addressed to an invalid account: [" + account + " != " + acct);
        }
    }

    @Override
    public void firePositionsRemoved(AccountDescription account, OrderEntry entry, boolean isLiveTrading) {
        synchronized (lock) {
            if (paused) {
                changedWhilePaused = true;
                return;
            }
        }
        if (followAccount) {
            if (!(entry instanceof FilledOrder))
                return;
            account = ((FilledOrder) entry).getContingency();
        }
        // Unlike additions, removals for other accounts are dropped without logging.
        if (isAccountMatch(account)) {
            host.removeOrder(entry);
        }
    }

    @Override
    public void fireOrderUpdated(AccountDescription account, CVSOrder order, boolean isLiveTrading) {
        synchronized (lock) {
            if (paused) {
                changedWhilePaused = true;
                return;
            }
        }
        // When following, the account is replaced by the order's group. A matching
        // update only removes the host's estimate for the order.
        if (followAccount)
            account = order.getStatus();
        if (!isAccountMatch(account))
            return;

        host.removeEstimate(order);
    }

    @Override
    public void fireOrderAttribUpdated(AccountDescription account, CVSOrder order, CareAction action, boolean isLiveTrading) {
        // The pause check happens inside fireOrderUpdated.
        fireOrderUpdated(account, order, isLiveTrading);
    }

    @Override
    public void fireFillUpdated(AccountDescription account, FilledOrder order, ReportAction action, boolean isLiveTrading) {
        synchronized (lock) {
            if (paused) {
                changedWhilePaused = true;
                return;
            }
        }
        if (followAccount) {
            // When following, any fill is accepted here and checked by its contingency, since the
            // parameter is already a FilledOrder.
            account = order.getContingency();
        }
        if (isAccountMatch(account))
            host.addFill(order);
        else {
            AccountDescription acct = currentAccount();
            host.log("Fill not updated because it is addressed to an invalid account: [" + account + " != " + acct);
        }
    }

    @Override
    public void fireContingencyAdded(OrderContingency contingency, boolean isLiveTrading) {
        synchronized (lock) {
            if (paused) {
                changedWhilePaused = true;
                return;
            }
        }
        // Contingency events are not matched against the account; each one triggers a full
        // refresh.
        host.refresh();
    }

    @Override
    public void fireContingencyUpdated(OrderContingency contingency, boolean isLiveTrading) {
        synchronized (lock) {
            if (paused) {
                changedWhilePaused = true;
                return;
            }
        }
        host.refresh();
    }

    @Override
    public void fireContingencyRemoved(OrderContingency contingency, boolean isLiveTrading) {
        synchronized (lock) {
            if (paused) {
                changedWhilePaused = true;
                return;
            }
        }
        // just perform a full refresh at this point.
        host.refresh();
    }

    private boolean isAccountMatch(AccountDescription account1) {
        // Because ignoreGroup is false, member accounts of a current group also match.
        return accountMatches(account1, false);
    }

    @Override
    public void notifyAccount(TradingMode mode, AccountDescription account) {
        synchronized (lock) {
            if (paused) {
                changedWhilePaused = true;
                return;
            }
        }
        // Refreshes only when the override is off and the host is not ready, the case in which
        // resolveAccount can fall back to the controller's current account. Otherwise the account
        // notice has no effect.
        if (!(host.dataSource().isOverrideDefaultAccount() || host.isReady())) {
            host.refresh();
            return;
        }
    }

    /**
     * With no current account nothing matches, and a single current account needs equality. For a
     * group, ignoreGroup true needs the group itself, while false also accepts any account the
     * group contains. Example: current group G holds A and B. An event for A matches with false
     * but not with true, while an event for G matches either way.
     */
    private boolean accountMatches(AccountDescription account, boolean ignoreGroup) {
        AccountDescription current = currentAccount();
        if (current != null) {
            if (current instanceof AccountGroup2) {
                if (ignoreGroup)
                    return ((AccountGroup2) current).equals(account);
                return ((AccountGroup2) current).containsAccount(account) || ((AccountGroup2) current).equals(account);
            }

            return current.equals(account);
        }
        return false;
    }

    /**
     * Scans each position's snapshot for an entry of kind FILL and stops at the first one found.
     * Each snapshot is iterated while holding its list's monitor, so the scan is serialized with
     * other code that synchronizes on that list. Any error is reported, and the result found so
     * far is returned.
     */
    public boolean hasFills() {
        boolean rc = false;
        try {
            ObjectListView positions = fetchOrders();
            if (positions != null) {
                // Entries of the positions view are cast to NetPosition; null entries are skipped.
                for (NetPosition position : (Iterable<NetPosition>) positions) {
                    if (position == null)
                        continue;
                    ObjectListView positionSnapshot = position.getPositionSnapshot();
                    if (positionSnapshot != null) {
                        synchronized (positionSnapshot.getList()) {
                            for (OrderEntry position2 : (Iterable<OrderEntry>) positionSnapshot) {
                                if ((position2 != null) && position2.getOrderKind() == OrderKind.FILL) {
                                    rc = true;
                                    break;
                                }
                            }
                        }
                    }
                    // The inner break only leaves the snapshot loop, so this check ends the outer
                    // loop as well.
                    if (rc)
                        break;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
        return rc;
    }

    /**
     * Modification is allowed for care orders and cancellation only for direct care orders, as
     * OrderStatusHelper decides.
     */
    public boolean canModify(CVSOrder order) {
        return OrderStatusHelper.isCareOrder(order);
    }

    public boolean canCancel(CVSOrder order) {
        return OrderStatusHelper.isDirectCareOrder(order);
    }
}
