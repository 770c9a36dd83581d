/*
 * Callbacks that EventsDispatcher invokes on each registered listener for connection, order-entry,
 * contingency and action events. Most order-entry callbacks get a boolean paper flag that the
 * dispatcher sets true only for TradingMode.PAPER. The two account-list callbacks keep the
 * TradingMode itself. Whether a listener sits in the dispatcher's primary or secondary list
 * decides which of these callbacks reach it.
 */
package CVS.events;

import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionWrapper;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.contingency.OrderContingency;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.order.CareAction;
import CVS.order.ReportAction;
import CVS.order.TradingMode;

public interface DispatcherListener {
    // Accounts Event Listeners
    void fireConnectionAdded(AccountSettings conn);

    void fireConnectionUpdated(AccountSettings oldConn, AccountSettings newConn);

    void fireConnectionRemoved(AccountSettings conn);

    /**
     * Delivered to both primary and secondary listeners, as fireAccountListChanged is; primary
     * listeners are called first.
     */
    void fireConnectionStatusUpdated(AccountDescriptor accDesc);

    // OrderEntry Listener Container events
    void fireAccountListChanged(TradingMode tmode);

    void fireControlBrokerAccountListChanged(TradingMode tmode);

    void fireOrderUpdated(AccountDescription acc, CVSOrder order, boolean paper);

    /**
     * The dispatcher calls fireOrderUpdated instead when the care action is null, so attr is never
     * null when this arrives through EventsDispatcher.
     */
    void fireOrderAttribUpdated(AccountDescription acc, CVSOrder order, CareAction attr, boolean paper);

    void fireFillUpdated(AccountDescription acc, FilledOrder fill, ReportAction attr, boolean paper);

    void firePositionsAdded(AccountDescription acc, OrderEntry position, boolean paper);

    void firePositionsRemoved(AccountDescription acc, OrderEntry position, boolean paper);

    void fireAccountStatusUpdated(AccountDescription acc, boolean paper);

    /**
     * Reaches primary listeners only, with no account-based routing.
     */
    void fireGroupUpdated(OrderRecord group, boolean paper);

    void fireMessageReceived(AccountSettings acc, PositionWrapper msg);

    // Contingency
    void fireContingencyAdded(OrderContingency contingency, boolean paper);

    void fireContingencyUpdated(OrderContingency contingency, boolean paper);

    void fireContingencyRemoved(OrderContingency contingency, boolean paper);

    void fireOrdersHaveBeenPlaced(ObjectListView infoCursor, boolean paper);

    void fireOrderHasBeenCancelled(OrderIdentity identity, boolean paper);

    void fireOrderHasBeenReplaced(OrderReplacedInfo info, boolean paper);

    // Action Event Listeners
    void fireActionStarted(EventType actionID, Object actionData);

    /**
     * Sent to primary listeners only; perc and phase pass through unchanged.
     */
    void fireActionProgress(EventType actionID, Object actionData, double perc, String phase);

    void fireActionEnded(EventType actionID, Object actionData);
}
