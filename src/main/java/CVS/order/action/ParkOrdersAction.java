/*
 * Parks working orders through the live book's sessions. perform first applies the entire-book
 * restriction when more than one order is given and the event carries an account. If the action
 * was built for a whole group, it then replaces the order list with every order found under each
 * order's group book line. parkOrders walks the final list and sets the park status on each order
 * whose session supports server-side parking and that is still working. The result is a Boolean;
 * an optional listener gets code 1 or 2 with completion always 1.
 */
package CVS.order.action;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.api.SessionException;
import CVS.r.order.MessageView;
import CVS.r.order.AdapterFeatures;
import CVS.order.CareAction;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.OrderActionInfo;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.dom.connection.TradingSession;
import CVS.q.u.orderbook.OrderRecord;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

/** Park orders.*/
public class ParkOrdersAction extends OrderAction {

    /** The orders to park.*/
    private ObjectListView orders;

    /** Set to true to park all orders in an order group.*/
    private boolean applyToEntireGroup;

    /** The event that lead to execution of the action. */
    private OrderEvent eventSource;

    /**
     * Create a action.
     * @param order The order to park
     * @param applyToEntireGroup If true then park all orders in the order group.
     * @param event The event that lead to execution of the action.
     */
    public ParkOrdersAction(CVSOrder order, boolean applyToEntireGroup, OrderEvent event) {
        // The single order is wrapped in a one-element list, so perform and parkOrders handle both
        // constructors the same way.
        super("ParkOrdersAction");
        ObjectList list = new ObjectList(1);
        list.add(order);
        orders = list.getView();
        this.applyToEntireGroup = applyToEntireGroup;
        eventSource = event;
    }

    /**
     * Create a action.
     * @param orders The orders to park
     * @param event The event that lead to execution of the action.
     */
    public ParkOrdersAction(ObjectListView orders, OrderEvent event) {
        // This constructor never sets applyToEntireGroup, so it stays false and the given orders
        // are parked exactly as passed.
        super("ParkOrdersAction");
        this.orders = orders;
        eventSource = event;
    }

    /**
     * Perform the action, park orders.
     */
    @Override
    public Object perform(ResultListener requestor) {
        MessageView acctDesc = null;
        if (eventSource != null) {
            acctDesc = eventSource.getAccount();
        }
        boolean multiOrder = orders != null && orders.size() > 1;
        if (acctDesc != null && multiOrder) {
            if (!OrderUtils.checkEntireBookRestriction(acctDesc)) {
                // This early exit returns false without notifying the requestor, unlike the normal
                // path below.
                return false;
            }
        }

        if (applyToEntireGroup) {
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            ObjectList list = new ObjectList();
            for (CVSOrder order : (Iterable<CVSOrder>) orders) {
                MessageView acct = order.getAccount();
                // The order's ORDER_GROUP tag and its account's trading mode select the group's
                // book line. Orders without a matching line are skipped.
                OrderRecord line = api.getOrderBookLine(order.getTag(OrderLinkType.ORDER_GROUP),
                                                        acct.getOrder());
                if (line == null) {
                    continue;
                }
                // Every order listed under the line's name in that mode is added, not only the
                // original order.
                list.addAll(api.getOrdersBySymbol(line.getName(), acct.getOrder()));
            }
            // The expanded list replaces the field, so parkOrders and toString both see the
            // group's orders.
            orders = list.getView();
        }

        boolean complete = false;
        if (orders != null) {
            complete = parkOrders(orders);
        }

        if (requestor != null) {
            // Completion is reported as 1 even when parking failed; only the result code tells
            // success (1) from failure (2).
            float completionPercent = 1;
            int resultCode = complete ? 1 : 2;
            requestor.onResult(new ActionResult(this, resultCode, completionPercent, null));
        }

        return complete;
    }

    /**
     * Park the given orders.
     * @param orders The orders to park.
     * @return true if no error occured.
     */
    private boolean parkOrders(ObjectListView orders) {
        boolean approved = true;
        // Only the live book is used, whatever trading mode each order's account has.
        Account book = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
        for (CVSOrder ctrl : (Iterable<CVSOrder>) orders) {
            MessageView descriptor = ctrl.getAccount();
            TradingSession session = book != null ? book.getSession(descriptor) : null;
            // A missing session ends the loop at once with false. Orders parked earlier in the
            // loop stay parked, and later ones are not tried.
            if (session == null) {
                return false;
            }
            AdapterFeatures features = session.getFeatures();
            // Orders that fail this test are skipped without affecting the result. Example: of
            // three orders, one no longer working, two are parked and true is returned.
            if (descriptor != null && features != null
                    && features.isInstructionPairSupported(OrderFeature.PARKED, OrderOrigin.SERVER)
                    && OrderStatusHelper.isWorking(ctrl)) {
                //park order
                try {
                    session.applyAction(ctrl, CareAction.PARK_STATUS, Boolean.TRUE, new OrderActionInfo(eventSource));
                } catch (SessionException e) {
                    OrderEntryNotificator.getInstance().showCommunicationError(e, ctrl.getAccountRef(),
                                                                                "park working order");
                    // A failure on one order marks the result false but the loop goes on to the
                    // remaining orders.
                    approved = false;
                } catch (Exception e) {
                    ErrorReporter.report(e,
                                         getClass(),
                                         "Exception while parking order:" + ctrl);
                    approved = false;
                }
            }
        }
        return approved;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getName());

        sb.append("[");

        sb.append("actionNr= ");
        sb.append(getActionId());
        sb.append("; ");
        sb.append("orders= ");
        sb.append(orders);
        sb.append("; ");
        sb.append("applyToEntireGroup= ");
        sb.append(applyToEntireGroup);
        sb.append("; ");
        sb.append("eventSource= ");
        sb.append(eventSource);
        sb.append("; ");

        sb.append("]");

        return sb.toString();
    }
}
