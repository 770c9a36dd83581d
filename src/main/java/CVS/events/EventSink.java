/*
 * Producer-side entry points for order-entry, contingency, account-list and action events, each
 * carrying a TradingMode instead of a paper flag. EventsDispatcher implements it: it turns the
 * mode into the listener paper flag and picks primary or secondary listeners per account.
 * Connection events and action progress are not in this interface; the dispatcher offers them as
 * separate public methods.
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
import CVS.r.order.AccountSettings;
import CVS.order.CareAction;
import CVS.order.ReportAction;
import CVS.order.TradingMode;

public interface EventSink {
    // OrderEntry Listener Container events
    void fireOrderUpdated(AccountDescription acc, CVSOrder order, TradingMode tmode);

    void fireOrderAttribUpdated(AccountDescription acc, CVSOrder order, CareAction attr, TradingMode tmode);

    void fireFillUpdated(AccountDescription acc, FilledOrder fill, ReportAction attr, TradingMode tmode);

    void firePositionsAdded(AccountDescription acc, OrderEntry position, TradingMode tmode);

    void firePositionsRemoved(AccountDescription acc, OrderEntry position, TradingMode tmode);

    void fireAccountStatusUpdated(AccountDescription acc, TradingMode tmode);

    void fireGroupUpdated(OrderRecord group, TradingMode tmode);

    void fireMessageReceived(AccountSettings acc, PositionWrapper msg);

    // Contingency
    void fireContingencyAdded(OrderContingency contingency, TradingMode tmode);

    void fireContingencyUpdated(OrderContingency contingency, TradingMode tmode);

    void fireContingencyRemoved(OrderContingency contingency, TradingMode tmode);

    /**
     * The placements are also handed to OrderEntryNotificator before any listener is called.
     */
    void fireOrdersHaveBeenPlaced(ObjectListView infoCursor, TradingMode tmode);

    void fireOrderHasBeenCancelled(OrderIdentity identity, TradingMode tmode);

    void fireOrderHasBeenReplaced(OrderReplacedInfo info, TradingMode tmode);

    void fireAccountListChanged(TradingMode tmode);

    void fireControlBrokerAccountListChanged(TradingMode tmode);

    // Action Event Listener
    void fireActionStarted(EventType actionID, Object actionData);

    void fireActionEnded(EventType actionID, Object actionData);
}
