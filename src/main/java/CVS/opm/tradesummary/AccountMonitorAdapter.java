/*
 * Reduces the OrderEntryAPI dispatcher events to those for one monitored account. Only fill
 * updates and position additions or removals are checked. They are forwarded to the owning
 * AccountMonitor's notifyAccountUpdated() when they concern the monitored account, or an account
 * inside it when it is an AccountGroup2. Every other DispatcherListener callback is empty.
 * release() clears the account, after which no event matches and nothing is forwarded.
 */
package CVS.opm.tradesummary;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.order.CareAction;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.PositionWrapper;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.contingency.OrderContingency;
import CVS.events.DispatcherListener;
import CVS.events.EventType;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.util.ErrorReporter;

import java.util.Objects;

class AccountMonitorAdapter extends LifecycleObject
implements DispatcherListener {
    private AccountDescription account;
    /**
     * Never null: the constructor rejects a null monitor.
     */
    final AccountMonitor owner;

    public AccountMonitorAdapter(AccountMonitor accountMonitor, AccountDescription accountDescription) {
        super();
        Objects.requireNonNull(accountMonitor);
        this.owner = accountMonitor;
        this.account = accountDescription;
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.account = null;
        super.release();
    }

    // true for the monitored account itself or an account of the monitored group
    private boolean isMonitoredAccount(AccountDescription accountDescription) {
        // Returns false when either account is null, and also when the check throws; the exception
        // is reported.
        boolean bl = false;
        try {
            // Read into a local so that a concurrent release() cannot clear it between the null
            // check and its use.
            AccountDescription monitored = this.account;
            if (monitored != null && accountDescription != null) {
                if (monitored.equals(accountDescription)) {
                    bl = true;
                } else if (monitored instanceof AccountGroup2 accountGroup2 && accountGroup2.containsAccount(accountDescription)) {
                    bl = true;
                }
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "Trades Summary - determine if this is the monitored account");
        }
        return bl;
    }

    /**
     * Connection, connection-status and account-list events trigger no update of the summary.
     */
    @Override
    public void fireConnectionAdded(AccountSettings accountSettings) {
    }

    @Override
    public void fireConnectionUpdated(AccountSettings accountSettings, AccountSettings accountSettings2) {
    }

    @Override
    public void fireConnectionRemoved(AccountSettings accountSettings) {
    }

    @Override
    public void fireConnectionStatusUpdated(AccountDescriptor accountDescriptor) {
    }

    @Override
    public void fireAccountListChanged(TradingMode tradingMode) {
    }

    @Override
    public void fireControlBrokerAccountListChanged(TradingMode tradingMode) {
    }

    /**
     * Order and order-attribute updates are ignored; only the fill and position callbacks below
     * reach the owner.
     */
    @Override
    public void fireOrderUpdated(AccountDescription accountDescription, CVSOrder cVSOrder, boolean bl) {
    }

    @Override
    public void fireOrderAttribUpdated(AccountDescription accountDescription, CVSOrder cVSOrder, CareAction careAction, boolean bl) {
    }

    /**
     * Forwards every matching fill event, whatever the report action or flag.
     */
    @Override
    public void fireFillUpdated(AccountDescription accountDescription, FilledOrder filledOrder, ReportAction reportAction, boolean bl) {
        if (this.isMonitoredAccount(accountDescription)) {
            this.owner.notifyAccountUpdated();
        }
    }

    /**
     * Added and removed positions for the account both lead to the same account-updated
     * notification.
     */
    @Override
    public void firePositionsAdded(AccountDescription accountDescription, OrderEntry orderEntry, boolean bl) {
        if (this.isMonitoredAccount(accountDescription)) {
            this.owner.notifyAccountUpdated();
        }
    }

    @Override
    public void firePositionsRemoved(AccountDescription accountDescription, OrderEntry orderEntry, boolean bl) {
        if (this.isMonitoredAccount(accountDescription)) {
            this.owner.notifyAccountUpdated();
        }
    }

    /**
     * Account status, group, message, contingency, placement, cancel, replace and action-progress
     * callbacks are all no-ops here.
     */
    @Override
    public void fireAccountStatusUpdated(AccountDescription accountDescription, boolean bl) {
    }

    @Override
    public void fireGroupUpdated(OrderRecord orderRecord, boolean bl) {
    }

    @Override
    public void fireMessageReceived(AccountSettings accountSettings, PositionWrapper positionWrapper) {
    }

    @Override
    public void fireContingencyAdded(OrderContingency orderContingency, boolean bl) {
    }

    @Override
    public void fireContingencyUpdated(OrderContingency orderContingency, boolean bl) {
    }

    @Override
    public void fireContingencyRemoved(OrderContingency orderContingency, boolean bl) {
    }

    @Override
    public void fireOrdersHaveBeenPlaced(ObjectListView objectListView, boolean bl) {
    }

    @Override
    public void fireOrderHasBeenCancelled(OrderIdentity orderIdentity, boolean bl) {
    }

    @Override
    public void fireOrderHasBeenReplaced(OrderReplacedInfo orderReplacedInfo, boolean bl) {
    }

    @Override
    public void fireActionStarted(EventType eventType, Object object) {
    }

    @Override
    public void fireActionProgress(EventType eventType, Object object, double d, String string) {
    }

    @Override
    public void fireActionEnded(EventType eventType, Object object) {
    }
}
