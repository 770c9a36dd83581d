/*
 * Lets the user pick orders from a given list and rejects each chosen one through the orders
 * manager of the paper or live book, chosen by the trading mode of the order's account. The
 * chooser runs first, and both books are looked up once before the loop. After a non-empty choice
 * the result listener hears state 1 with quality 1.0; when nothing was chosen it hears state 2
 * with quality 0.0.
 */
package CVS.order.action;

import CVS.order.TradingMode;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.OrdersManager;
import CVS.dom.connection.CVSOrder;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

class RejectAction extends OrderAction {

    private ObjectListView orders;

    public RejectAction(ObjectListView orders) {
        super("Reject");
        this.orders = orders;
    }

    @Override
    public Object perform(ResultListener resultListener) {

        ObjectListView rejectList = OrderUtils.chooseAccountOrders(orders,
                Messages.getMessage("OrderEntry",
                        "Reject"),
                "Choose orders to reject");
        // A null result and an empty result both count as nothing chosen and go to the else
        // branch.
        if (rejectList != null && rejectList.size() != 0) {

            OrdersManager paperOrdersManager;
            Account book = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
            // Either manager stays null when its book is missing; orders of that mode are then
            // skipped without a message, yet the action still reports state 1.
            paperOrdersManager = book != null ? book.getOrdersManager() : null;

            OrdersManager liveOrdersManager;
            book = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
            liveOrdersManager = book != null ? book.getOrdersManager() : null;

            for (int i = 0; i < rejectList.size(); i++) {
                CVSOrder order = (CVSOrder) rejectList.get(i);

                // Any mode other than PAPER is routed to the live manager.
                if (order.getAccount().getOrder() == TradingMode.PAPER) {
                    if (paperOrdersManager != null) {
                        paperOrdersManager.rejectOrder(order);
                    }
                } else
                {
                    if (liveOrdersManager != null) {
                        liveOrdersManager.rejectOrder(order);
                    }
                }
            }

            if (resultListener != null) {
                resultListener.onResult(new ActionResult(this, 1, 1.0f, null));
            }

        } else {
            if (resultListener != null) {
                resultListener.onResult(new ActionResult(this, 2, 0.0f, null));
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getName());
        sb.append("[actionNr= ");
        sb.append(getActionId());
        sb.append("; ");
        sb.append("orders= ");
        sb.append(orders);
        sb.append("; ");
        sb.append("]");

        return sb.toString();
    }
}
