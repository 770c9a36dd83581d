package CVS.orderentry5;

import CVS.collections.ObjectListView;
import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.events.AccountNotifier;
import CVS.events.DispatcherListener;
import CVS.events.EventType;
import CVS.order.CareAction;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionWrapper;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Keeps the ticket in step with the order entry API and controller: the account list is reloaded
 * when accounts or the current account change, park/care follow account and connection status,
 * and a placed order ends the wait for its notification. Other dispatcher events do not concern
 * the ticket.
 */
class OrderEntryEventHandler implements DispatcherListener, AccountNotifier {

    final OrderEntryPanel owner;

    OrderEntryEventHandler(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    private boolean isCurrentMode(TradingMode mode) {
        return mode == null || mode == OrderEntryController.getInstance().getTradingMode();
    }

    private void reloadAccounts() {
        SwingUtils.invokeNowOrLater(() -> {
            if (!owner.isDestroyed()) {
                owner.reloadAccounts();
                owner.updateParkCareEnablement();
            }
        });
    }

    private void updateParkCare() {
        SwingUtils.invokeNowOrLater(() -> {
            if (!owner.isDestroyed()) {
                owner.updateParkCareEnablement();
            }
        });
    }

    private void endWaiting() {
        owner.awaitingOrderNotification = false;
        owner.pendingTicketId = null;
    }

    @Override
    public void notifyAccount(TradingMode tmode, AccountDescription acc) {
        if (isCurrentMode(tmode)) {
            reloadAccounts();
        }
    }

    @Override
    public void fireConnectionAdded(AccountSettings conn) {
        reloadAccounts();
    }

    @Override
    public void fireConnectionUpdated(AccountSettings oldConn, AccountSettings newConn) {
        reloadAccounts();
    }

    @Override
    public void fireConnectionRemoved(AccountSettings conn) {
        reloadAccounts();
    }

    @Override
    public void fireConnectionStatusUpdated(AccountDescriptor accDesc) {
        updateParkCare();
    }

    @Override
    public void fireAccountListChanged(TradingMode tmode) {
        if (isCurrentMode(tmode)) {
            reloadAccounts();
        }
    }

    @Override
    public void fireControlBrokerAccountListChanged(TradingMode tmode) {
        if (isCurrentMode(tmode)) {
            reloadAccounts();
        }
    }

    /**
     * An update of an order of the ticket's account is the notification a submit waits for.
     */
    @Override
    public void fireOrderUpdated(AccountDescription acc, CVSOrder order, boolean paper) {
        if (owner.awaitingOrderNotification && owner.isSelected(acc)) {
            endWaiting();
        }
    }

    @Override
    public void fireOrderAttribUpdated(AccountDescription acc, CVSOrder order, CareAction attr, boolean paper) {
    }

    @Override
    public void fireFillUpdated(AccountDescription acc, FilledOrder fill, ReportAction attr, boolean paper) {
    }

    @Override
    public void firePositionsAdded(AccountDescription acc, OrderEntry position, boolean paper) {
    }

    @Override
    public void firePositionsRemoved(AccountDescription acc, OrderEntry position, boolean paper) {
    }

    @Override
    public void fireAccountStatusUpdated(AccountDescription acc, boolean paper) {
        updateParkCare();
    }

    @Override
    public void fireGroupUpdated(OrderRecord group, boolean paper) {
    }

    @Override
    public void fireMessageReceived(AccountSettings acc, PositionWrapper msg) {
    }

    @Override
    public void fireContingencyAdded(OrderContingency contingency, boolean paper) {
    }

    @Override
    public void fireContingencyUpdated(OrderContingency contingency, boolean paper) {
    }

    @Override
    public void fireContingencyRemoved(OrderContingency contingency, boolean paper) {
    }

    @Override
    public void fireOrdersHaveBeenPlaced(ObjectListView infoCursor, boolean paper) {
        endWaiting();
    }

    @Override
    public void fireOrderHasBeenCancelled(OrderIdentity identity, boolean paper) {
    }

    @Override
    public void fireOrderHasBeenReplaced(OrderReplacedInfo info, boolean paper) {
    }

    @Override
    public void fireActionStarted(EventType actionID, Object actionData) {
    }

    @Override
    public void fireActionProgress(EventType actionID, Object actionData, double perc, String phase) {
    }

    @Override
    public void fireActionEnded(EventType actionID, Object actionData) {
    }
}
