/*
 * Paper-trading test harness. On creation it takes an admin session, picks a trading account from
 * the current selection and clears its portfolio; release clears it again and gives the session
 * back. Tests build day orders with createEntry, submit them with placeTestOrder, which waits for
 * the order to leave pending, and force fills with fillOrder, which waits for the filled quantity
 * to change. Each public method catches Throwable, reports it and returns null or the last known
 * order. Progress is written to stderr.
 */
package CVS.paper.enlt;

import CVS.util.ErrorReporter;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry2.OrdersManager;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.TicketAccountPair;
import app.order.text.OrderStatusHelper;
import CVS.codec.OrderFactory;
import CVS.r.api.AdminClient;
import CVS.r.api.AdminSession;
import CVS.order.ConnectionState;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.r.order.OrderOrigin;
import CVS.r.order.Security;
import CVS.r.order.MultiLegOrder;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;

class EnltTester extends LifecycleObject {
    public EnltTester() {
        // The session acquired here is released in release(), and clearPortfolio needs it through
        // AdminSession.getInstance().
        AdminSession.acquire();
        account = findTradingAccount();
        // Clearing at start means positions left from earlier runs are not carried into the test.
        clearPortfolio(account);
    }
    
    @Override
    public void release() {
        // This guard means a second call does not clear the account or release the admin session
        // twice.
        if (isReleased2()) return;

        // The clear runs before the session is released because it goes through the admin session.
        clearPortfolio(account);
        AdminSession.release();
        super.release();
    }
    
    /**
     * Returns the selected account, or its first trading child when it is a group. It logs a
     * reason and returns null when admin is not connected, nothing is selected, the account is not
     * in paper trading, no trading account is found, or an error occurs.
     */
    private AccountDescription findTradingAccount() {
        try {
            // sanity check
            if (AdminSession.getInstance().getStatus() != ConnectionState.CONNECTED) {
                log("Init: admin not connected");
                return null;
            }

            AccountDescription selected = OrderEntryController.getInstance().getCurrentAccountState();
            if (selected == null) {
                log("Init: no account selected");
                return null;
            }
            if (selected.getDescriptor().getSource() != TradingMode.PAPER) {
                log("Init: not in Paper Trading");
                return null;
            }

            // For a group only the children are checked, in iteration order, and the first one
            // that allows trading wins; the group's own isTrading flag is not consulted.
            if (selected instanceof AccountGroup2 group) {

                for (Object o : group) {
                    AccountDescription child = (AccountDescription) o;
                    if (child.isTrading())
                        return child;
                }

                log("Init: trading not allowed");
                return null;
            }

            if (selected.isTrading())
                return selected;
            
            log("Init: trading not allowed");
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLT - init");
            log("Init: exception");
        }
        return null;
    }

    /**
     * The descriptor is cast to Security; if the cast or the admin call fails, the error is
     * reported and not thrown, so construction and release still finish.
     */
    private void clearPortfolio(AccountDescription account) {
        if (account == null)
            return;

        try {
            Security security = (Security) account.getDescriptor();
            AdminSession.getInstance().clearAccount(security);
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLT - clear portofolio");
        }
    }

    public void reset() {
        clearPortfolio(account);
    }
    
    /**
     * Returns null when no account was found or building fails, in which case "Ticket: null" is
     * logged.
     */
    public MultiLegOrder createEntry(Side side, int quantity, Contract contract, double limitPrice, OrderType orderType) {
        MultiLegOrder entry = null;
        try {
            AccountDescription account = this.account;
            if (account != null) {

                double stopPrice = Double.NaN;
                
                // ensure full definition
                Contract c = ContractFactory.getInstance().resolveFully(contract);
                // The fully resolved contract is used only when resolution returns one; otherwise
                // the caller's contract is kept.
                if (c != null)
                    contract = c;

                // Every entry is a day order, and the stop price is passed as NaN.
                entry = OrderEntryFactory.buildDayOrder(account, side, quantity, contract, limitPrice, orderType, stopPrice);
                entry.setOrderStatus(OrderOrigin.USER);
            }
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLT - create entry");
        }
        log("Ticket: " +entry);
        return entry;
    }
    
    private CVSOrder placeOrder(AccountDescription account, MultiLegOrder entry, OrderEvent pricing) {
        CVSOrder order = null;
                
        try {
            TradingMode interfaceMode = account.getDescriptor().getSource();
            // The book is chosen by the account's own trading mode, so a paper account is placed
            // through the paper book.
            OrdersManager ordersManager = OrderEntryAPI.getInstance().getBookForMode(interfaceMode).getOrdersManager();

            TicketAccountPair pair = new TicketAccountPair(entry, account);
            ObjectList list = new ObjectList(1);
            list.add(pair);

            ObjectListView result = ordersManager.placeOrder(account, entry, pricing, null);

            // A null or empty result leaves order null; otherwise only the first placed order is
            // returned.
            if (result != null && result.size() > 0) {
                OrderPlacedInfo info = (OrderPlacedInfo)result.first();
                order = info.getOrder();
            }
            
            list.release();
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLT - place order");
        }
        return order;
    }
    
    /**
     * Looks the order up by id in the orders manager for the account's mode. Returns null when
     * there is no account, the id is unknown, or the lookup throws.
     */
    public CVSOrder getOrder(String orderId) {
        CVSOrder order = null;
        
        try {
            AccountDescription account = this.account;
            if (account != null) {
                TradingMode interfaceMode = account.getDescriptor().getSource();
                order = OrderEntryAPI.getInstance().getBookForMode(interfaceMode).getOrdersManager().findOrder(account.getDescriptor(),orderId);
            }
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLT - order: " +orderId);
        }
        return order;
    }
    
    public CVSOrder placeTestOrder(MultiLegOrder entry) {
        CVSOrder order = null;

        try {
            AccountDescription account = this.account;
            if (account != null) {
                // Wraps the entry's own pricing with fixed labels and marks it automatic before
                // placing.
                OrderEvent pricing = new OrderEvent(
                    entry.getPricing(),
                    "CC-algo",
                    "Testing",
                    "Tester");
                pricing.setAuto(true);

                order = placeOrder(account, entry, pricing);
                
                // Only a working order is polled; an order that is not working is returned as the
                // placement gave it.
                if (order != null && OrderStatusHelper.isWorking(order)) {
                    // Poll until the order is found and no longer pending, or the timeout expires
                    String orderId = order.getThisOrderId();
                    order = getOrder(orderId);
                    
                    // Deadline of 10000 ms. If the order stays pending, getOrder runs about every
                    // millisecond for 10 s, and the last lookup is returned even if it is still
                    // pending or null.
                    long until = System.currentTimeMillis() +10000;
                    while ((order == null || OrderStatusHelper.isPending(order)) && System.currentTimeMillis() <= until) {
                        // An interrupt ends the wait early and keeps the last lookup.
                        try { Thread.sleep(1); }
                        catch(Throwable e) { break; }
                        
                        order = getOrder(orderId);
                    }
                }
            }
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLT - place order");
        }
        
        log("Order: " + order);
        
        return order;
    }
    
    /**
     * Asks the admin client to fill the given quantity. A null reply means not filled yet, so it
     * polls until the filled quantity differs from the value read before the request. Example:
     * with 0 filled and a request for 5, it returns as soon as a lookup shows any quantity other
     * than 0, or after 10 s.
     */
    public CVSOrder fillOrder(CVSOrder order, int quantity) {
        CVSOrder result = order;
        try {
            boolean fillUpper = false;
            int fillQuantity = quantity;
            AdminClient client = AdminSession.getInstance();
            int filled = order.getFilledQty();
            
            if (client.forceOrderToBeFilled(
                    OrderFactory.fromOrder(order),
                    fillUpper,
                    fillQuantity) == null) { // not filled yet
                long until = System.currentTimeMillis() +10000;
                while (System.currentTimeMillis() <= until) {
                    
                    // An interrupt here goes to the outer catch, which reports it and returns the
                    // latest result.
                    Thread.sleep(1);
                    
                    CVSOrder current = getOrder(order.getThisOrderId());
                    // A failed lookup keeps the previous result and goes on waiting until the
                    // deadline.
                    if (current == null)
                        continue;
                    result = current;
                    if (result.getFilledQty() != filled)
                        break;
                }
            }
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "ENLT - fill: " +quantity);
        }
        log("Filled: " +result);
        return result;
    }
    
    private void log(String message) {
        System.err.println("Test eNLT: " +message);
    }

    /**
     * Null when no suitable account was found; createEntry, placeTestOrder, getOrder and
     * clearPortfolio then do nothing and return null where they return a value.
     */
    private AccountDescription account;
}
