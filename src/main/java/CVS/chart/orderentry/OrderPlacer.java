/*
 * Turns chart order-entry requests into order actions and submits them to the order-entry API
 * session, always for the contract held by the OrderEntryDataSource. Cancels filter that source's
 * open and working orders by side. The place calls work out a preview mode from the chart's
 * settings, falling back to the global order-entry settings. Market and limit calls first build an
 * order through buildOrder, whose byte codes 5 to 8 choose side, type and price.
 * CancelOrdersAction reads session to anchor its message.
 */
package CVS.chart.orderentry;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.SecurityBundle;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.StopTrigger;
import CVS.accounts.combo.PreviewMode;
import CVS.r.order.OrderRequest;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.action.Action2;

public class OrderPlacer {

    private OrderEntryDataSource dataSource;
    ChartLayoutHost session;
    private ChartSettings2 settings;

    public OrderPlacer(ChartLayoutHost session, OrderEntryDataSource dataSource, ChartSettings2 settings) {
        this.dataSource = dataSource;
        this.session = session;
        this.settings = settings;
    }

    public void cancelOrders(byte cancelType, OrderEvent orderEvent) {
        ObjectListView openOrders = this.dataSource.getOpenOrders();
        ObjectListView workingOrders = this.dataSource.getWorkingOrders();
        // Sized to hold every order from both lists, the most the two filters can add.
        ObjectList orderList = new ObjectList(openOrders.size() + workingOrders.size());

        // cancel type 0 takes buy orders, 1 all orders, 2 sell orders
        for (CVSOrder order : (Iterable<CVSOrder>) openOrders) {
            // Only pending or active orders pass. A cancel type other than 0, 1 or 2 matches
            // nothing, so the user only sees the no-order message.
            if (OrderStatusHelper.isPendingOrActive(order) && (cancelType == 1 || cancelType == 0 && OrderStatusHelper.isBuyOrder(order) || cancelType == 2 && !OrderStatusHelper.isBuyOrder(order))) {
                orderList.add(order);
            }
        }

        // Working orders go through the same test, so one call cancels matches from both lists
        // together.
        for (CVSOrder order : (Iterable<CVSOrder>) workingOrders) {
            if (OrderStatusHelper.isPendingOrActive(order) && (


                    cancelType == 1 || cancelType == 0 && OrderStatusHelper.isBuyOrder(order) || cancelType == 2 && !OrderStatusHelper.isBuyOrder(order))) {
                orderList.add(order);
            }
        }

        if (orderList.size() == 0) {
            // With nothing to cancel, the message window is handed to SwingUtils.invokeNowOrLater
            // instead of submitting an empty action.
            SwingUtils.invokeNowOrLater(new CancelOrdersAction(this));
        } else {
            OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
            // Cancels always use PreviewMode.CUSTOM, whatever the place-order settings say.
            Action2 cancelAction = OrderActionFactory.createAction(orderList.getView(), PreviewMode.CUSTOM, orderEvent);
            oeAPI.getSession().submit(cancelAction, null);
        }
    }

    public void placeOrder(OrderEvent orderEvent) {
        // NO_PREVIEW stays for any setting text not matched below, including unmatched values of
        // the global fallback.
        PreviewMode previewMode = PreviewMode.NO_PREVIEW;
        String orderEntryType = (String) this.settings.getOrderEntrySettings().getSettings().getProperty("Place Order Type").getValue();
        // The chart setting spells its ticket choice "Show order ticket", while the global setting
        // uses "Show the Order Ticket". Each comparison must keep its own spelling, or that choice
        // falls through to NO_PREVIEW.
        if (orderEntryType.equals("Preview the order")) {
            previewMode = PreviewMode.PREVIEW;
        } else if (orderEntryType.equals("Show order ticket")) {
            previewMode = PreviewMode.ORDER_TICKET;
        } else if (orderEntryType.equals("Use setting from Order Entry Properties")) {
            String orderEntryType2 = (String) OrderEntrySettings.getInstance().getSettings().getProperty("Place Order").getValue();
            if (orderEntryType2.equals("Preview the order")) {
                previewMode = PreviewMode.PREVIEW;
            } else if (orderEntryType2.equals("Show the Order Ticket")) {
                previewMode = PreviewMode.ORDER_TICKET;
            }
        }

        OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
        try {
            OrderEntryController controller = OrderEntryController.getInstance();
            // The position is looked up fresh from the controller's current account and trading
            // mode. A failure in lookup, creation or submit is reported, and nothing is placed.
            NetPosition position = oeAPI.getPositionFor(controller.getCurrentAccount(), controller.getTradingMode(), this.dataSource.getContract());
            Action2 orderAction = OrderActionFactory.createAction(position, null, previewMode, orderEvent);
            oeAPI.getSession().submit(orderAction, null);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass());
        }
    }

    /**
     * Same flow as placeOrder, except that the action comes from OrderActionFactory.createAction2.
     */
    public void placeOrderNow(OrderEvent orderEvent) {
        // 用设置
        PreviewMode previewMode = PreviewMode.NO_PREVIEW;
        String orderEntryType = (String) this.settings.getOrderEntrySettings().getSettings().getProperty("Place Order Type").getValue();
        if (orderEntryType.equals("Preview the order")) {
            previewMode = PreviewMode.PREVIEW;
        } else if (orderEntryType.equals("Show order ticket")) {
            previewMode = PreviewMode.ORDER_TICKET;
        } else if (orderEntryType.equals("Use setting from Order Entry Properties")) {
            String orderEntryType2 = (String) OrderEntrySettings.getInstance().getSettings().getProperty("Place Order").getValue();
            if (orderEntryType2.equals("Preview the order")) {
                previewMode = PreviewMode.PREVIEW;
            } else if (orderEntryType2.equals("Show the Order Ticket")) {
                previewMode = PreviewMode.ORDER_TICKET;
            }
        }

        OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
        try {
            OrderEntryController controller = OrderEntryController.getInstance();
            NetPosition position = oeAPI.getPositionFor(controller.getCurrentAccount(), controller.getTradingMode(), this.dataSource.getContract());
            Action2 orderAction = OrderActionFactory.createAction2(position, null, previewMode, orderEvent);
            oeAPI.getSession().submit(orderAction, null);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass());
        }
    }

    public void placeMarketOrder(byte otherKeyType, OrderEvent orderEvent) {
        OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
        MultiLegOrder orders = null;
        // Only codes 5 (buy) and 6 (sell) are market orders here; any other code returns without
        // doing anything.
        if (otherKeyType != 5 && otherKeyType != 6) {
            return;
        }

        orders = this.buildOrder(oeAPI, otherKeyType);
        if (orders == null) {
            return;
        }

        PreviewMode previewMode = PreviewMode.NO_PREVIEW;
        String orderEntryType = (String) this.settings.getOrderEntrySettings().getSettings().getProperty("Place Order Type").getValue();
        if (orderEntryType.equals("Preview the order")) {
            previewMode = PreviewMode.PREVIEW;
        } else if (orderEntryType.equals("Show order ticket")) {
            previewMode = PreviewMode.ORDER_TICKET;
        } else if (orderEntryType.equals("Use setting from Order Entry Properties")) {
            String orderEntryType2 = (String) OrderEntrySettings.getInstance().getSettings().getProperty("Place Order").getValue();
            if (orderEntryType2.equals("Preview the order")) {
                previewMode = PreviewMode.PREVIEW;
            } else if (orderEntryType2.equals("Show the Order Ticket")) {
                previewMode = PreviewMode.ORDER_TICKET;
            }
        }
        try {
            OrderEntrySettings settings = OrderEntrySettings.getInstance();
            // The account is resolved from the built order's current leg security, not directly
            // from the data source's contract.
            AccountDescription account = settings.resolveDefaultAccount(new OrderRequest(orders.getCurrentLegSecurity()));
            Action2 action = OrderActionFactory.createAction(previewMode, account, orders, null, orderEvent);
            oeAPI.getSession().submit(action, null);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "place order @ MKT on charts");
        }
    }

    /**
     * Code 5 is a market buy and 6 a market sell. Code 8 is a limit buy at the quote's "bd" value,
     * and 7 a limit sell at its "ak" value. Any other code returns null. Market orders keep a NaN
     * price, and a limit price stays NaN when no quote is available.
     */
    private MultiLegOrder buildOrder(OrderEntryAPI oeAPI, byte orderKeyType) {
        Contract contract = this.dataSource.getContract();
        OrderEntrySettings settings = OrderEntrySettings.getInstance();
        AccountDescription account = settings.resolveDefaultAccount(new OrderRequest(contract));
        MultiLegOrder orders = null;
        double price = Double.NaN;
        OrderType orderType = OrderType.MKT;
        Side side;
        if (orderKeyType == 5) {
            side = Side.BUY;
        } else if (orderKeyType == 6) {
            side = Side.SELL;
        } else if (orderKeyType == 8) {
            QuoteModel quote = this.queryTopBidAsk();
            if (quote != null) {
                price = quote.getValueFor("bd");
            }

            side = Side.BUY;
            orderType = OrderType.LIMIT;
        } else {
            if (orderKeyType != 7) {
                return null;
            }

            QuoteModel quote = this.queryTopBidAsk();
            if (quote != null) {
                price = quote.getValueFor("ak");
            }

            side = Side.SELL;
            orderType = OrderType.LIMIT;
        }

        SecurityBundle bundle = new SecurityBundle(contract, side, StopTrigger.AT_MARKET);
        // The quantity is the configured quantity for this contract and side times the account
        // level for the current trading mode; for example, 2 times a level of 100 gives 200.
        orders = OrderEntryFactory.buildOrder(account, side, OrderEntrySettings.getInstance().getQuantityForOrder(bundle) * oeAPI.getAccountLevel(account, OrderEntryController.getInstance().getTradingMode()), contract, price, orderType, Double.NaN);
        return orders;
    }

    public void placeLimitOrder(byte orderKeyType, OrderEvent orderEvent) {
        OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
        MultiLegOrder orders = null;
        // Only codes 7 and 8 are accepted. Every limit order uses PreviewMode.PREVIEW, ignoring
        // the place-order settings.
        if (orderKeyType != 8 && orderKeyType != 7) {
            return;
        } else {
            orders = this.buildOrder(oeAPI, orderKeyType);

            try {
                OrderEntrySettings settings = OrderEntrySettings.getInstance();
                AccountDescription account = settings.resolveDefaultAccount(new OrderRequest(orders.getCurrentLegSecurity()));
                Action2 action = OrderActionFactory.createAction(PreviewMode.PREVIEW, account, orders, null, orderEvent);
                oeAPI.getSession().submit(action, null);
            } catch (Throwable ex) {
                ErrorReporter.report(ex, this.getClass(), "place limit order on charts");
            }
        }
    }

    private QuoteModel queryTopBidAsk() {
        // Any failure gives null without a report, so buildOrder keeps a NaN price.
        try {
            ServerAPI serverAPI = ServerAPI.getInstance();
            QuoteModel quote = serverAPI.getQuoteHandler().getQuote(this.dataSource.getContract(), BidAskMode.TOP_BID_ASK);
            return quote;
        } catch (Throwable e) {
            return null;
        }
    }

    public String getSymbol() {
        // Returns null when no contract is set.
        return this.dataSource.getContract() == null ? null : this.dataSource.getContract().getName();
    }
}
