/*
 * Places RFQ limit orders for one contract through static helpers. Each direct placement resolves
 * the default account from an OrderRequest for the contract and builds a limit order with
 * OrderEntryFactory. It wraps the order and an OrderEvent tagged with the contract into an action
 * and submits it to the order session. Any exception is reported through ErrorReporter and not
 * rethrown. The paired buy-and-sell path can route through OrderReviewAction when the review
 * setting is on. The listener variants hand the work to a started CrossEntry instead.
 */
package CVS.rfq2;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.action.Action2;

class RfqOrderPlacer
{
    /**
     * The private constructor keeps the class from being instantiated from outside, so only the
     * static methods are used.
     */
    private RfqOrderPlacer() {}

    public static void placeBuyOrder(Contract contract, int quantity, double price) {
        OrderEntryAPI orderService = OrderEntryAPI.getInstance();
        OrderEntrySettings orderEntrySettings = OrderEntrySettings.getInstance();
        try {
            // The account can come back null; the descriptor lookup below guards for that, so the
            // event then carries a null status view.
            AccountDescription account = orderEntrySettings.resolveDefaultAccount(new OrderRequest(contract));
            MultiLegOrder order = OrderEntryFactory.buildOrder(
                    account, Side.BUY, quantity, contract, price, OrderType.LIMIT, Double.NaN);
            MessageView statusView = account != null ? account.getDescriptor() : null;

            Action2 action = OrderActionFactory.createAction(
                    account,
                    order,
                    new OrderEvent(statusView, "RFQ, Market Maker -> contract: " + OrderEntryUtilities.getPreferredContract(contract), "user action", "Show RFQ")
            );

            orderService.getSession().submit(action, null);
        } catch (Exception e) {
            // Reporting instead of rethrowing means the caller gets no signal of failure; the
            // error reporter is the only record.
            ErrorReporter.report(e, RfqOrderPlacer.class, "place a user triggered order");
        }
    }

    public static void placeSellOrder(Contract contract, int quantity, double price) {
        OrderEntryAPI orderService = OrderEntryAPI.getInstance();
        OrderEntrySettings orderEntrySettings = OrderEntrySettings.getInstance();
        try {
            AccountDescription account = orderEntrySettings.resolveDefaultAccount(new OrderRequest(contract));
            // Same flow as placeBuyOrder with Side.SELL, so changes to the event text or
            // submission path have to be made in all three placement methods.
            MultiLegOrder order = OrderEntryFactory.buildOrder(
                    account, Side.SELL, quantity, contract, price, OrderType.LIMIT, Double.NaN);
            MessageView statusView = account != null ? account.getDescriptor() : null;

            Action2 action = OrderActionFactory.createAction(
                    account,
                    order,
                    new OrderEvent(statusView, "RFQ, Market Maker -> contract: " + OrderEntryUtilities.getPreferredContract(contract), "user action", "Show RFQ")
            );

            orderService.getSession().submit(action, null);
        } catch (Exception e) {
            ErrorReporter.report(e, RfqOrderPlacer.class, "place a user triggered order");
        }
    }

    public static void placeBuyAndSellOrders(Contract contract, int buyQuantity, double buyPrice, int sellQuantity, double sellPrice) {
        OrderEntryAPI orderService = OrderEntryAPI.getInstance();
        OrderEntrySettings orderEntrySettings = OrderEntrySettings.getInstance();
        try {
            AccountDescription account = orderEntrySettings.resolveDefaultAccount(new OrderRequest(contract));
            MultiLegOrder buyOrder = OrderEntryFactory.buildOrder(
                    account, Side.BUY, buyQuantity, contract, buyPrice, OrderType.LIMIT, Double.NaN);
            MultiLegOrder sellOrder = OrderEntryFactory.buildOrder(
                    account, Side.SELL, sellQuantity, contract, sellPrice, OrderType.LIMIT, Double.NaN);
            // Both orders share one resolved account and one status view, so the pair is always
            // placed for the same account.
            MessageView statusView = account != null ? account.getDescriptor() : null;

            // Each order is paired with its account in a TicketAccountPair. The list is sized for
            // exactly these two entries and is what OrderReviewAction clears and refills.
            ObjectList ordersWithAccount = new ObjectList(2);
            ordersWithAccount.add(new TicketAccountPair(buyOrder, account));
            ordersWithAccount.add(new TicketAccountPair(sellOrder, account));

            // With review on, submission is handed to OrderReviewAction via
            // ThreadSupport.invokeNowOrLater, and this method does not learn whether the user
            // accepted. With it off, both orders go out at once as a single action built from the
            // list view.
            if ((Boolean) orderEntrySettings.getValue("Show order review dialog")) {
                ThreadSupport.invokeNowOrLater(new OrderReviewAction(ordersWithAccount, statusView, contract, orderService));
            } else {
                Action2 action = OrderActionFactory.createAction(
                        ordersWithAccount.getView(),
                        new OrderEvent(statusView, "RFQ, Market Maker -> contract: " + OrderEntryUtilities.getPreferredContract(contract), "user action", "Show RFQ"),
                        null
                );

                orderService.getSession().submit(action, null);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, RfqOrderPlacer.class, "place a user triggered order");
        }
    }

    public static boolean isPlaceable(Contract contract) {
        return false;
    }

    public static void placeBuyOrderWithListener(Contract contract, int quantity, double price, RfqActionHandler listener) {
        // Passes the listener, side, quantity and price to a CrossEntry and starts it; no account
        // lookup or error reporting happens in this method.
        CrossEntry action = new CrossEntry(contract, Side.BUY, quantity, price, listener);
        action.start();
    }

    public static void placeSellOrderWithListener(Contract contract, int quantity, double price, RfqActionHandler listener) {
        CrossEntry action = new CrossEntry(contract, Side.SELL, quantity, price, listener);
        action.start();
    }
}
