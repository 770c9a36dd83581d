package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.events.DispatcherListener;
import CVS.events.EventType;
import CVS.order.CareAction;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionWrapper;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;

/**
 * Order entry observer of the contract validator: an added order entry connection requests an
 * enable reload, a removed one a disable reload. ValidationTask applies them on its next run.
 * Order, fill, position and action events are of no interest here.
 */
class OrderEntryObserver implements DispatcherListener {

    final ContractValidator owner;

    OrderEntryObserver(ContractValidator owner) {
        if (owner == null) {
            throw new NullPointerException();
        }
        this.owner = owner;
    }

    @Override
    public void fireConnectionAdded(AccountSettings conn) {
        owner.pendingEnable = true;
    }

    @Override
    public void fireConnectionUpdated(AccountSettings oldConn, AccountSettings newConn) {
    }

    @Override
    public void fireConnectionRemoved(AccountSettings conn) {
        owner.pendingDisable = true;
    }

    @Override
    public void fireConnectionStatusUpdated(AccountDescriptor accDesc) {
    }

    @Override
    public void fireAccountListChanged(TradingMode tmode) {
    }

    @Override
    public void fireControlBrokerAccountListChanged(TradingMode tmode) {
    }

    @Override
    public void fireOrderUpdated(AccountDescription acc, CVSOrder order, boolean paper) {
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
