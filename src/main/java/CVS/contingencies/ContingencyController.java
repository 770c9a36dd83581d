/*
 * Drives a paper-trading account through scripted order and contingency steps and reports each
 * step as a text line to a TestLogger. The constructor acquires the admin session, picks a trading
 * account and clears leftovers from earlier runs; release undoes these steps in the reverse order.
 * Every public operation reads the shared account field, which is null when no paper trading
 * account was found, and then does nothing. Errors go to ErrorReporter and end in a null or false
 * result, so callers see failure only through return values. Order, fill, replace and reconnect
 * steps poll for up to ten seconds until the book reaches the expected state.
 */
package CVS.contingencies;

import CVS.LifecycleObject;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;
import CVS.action.Action2;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.ContingenciesManager;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.q.u.orderresults.ReplaceOrderInfo;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderFactory;
import CVS.contingency.ContingencyXmlInterpretor;
import CVS.order.algo.AbstractOrder;
import CVS.order.action.OrderActionFactory;
import app.order.text.OrderStatusHelper;
import CVS.xml.XmlNode;
import CVS.r.api.AdminClient;
import CVS.r.api.AdminSession;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import CVS.r.order.Security;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.accounts.combo.PreviewMode;

import java.util.Iterator;
import java.util.Optional;

public class ContingencyController extends LifecycleObject {

    /**
     * Set to null on release; log drops messages from then on.
     */
    private TestLogger listener;
    private QuoteSession quoteProvider;
    /**
     * Null when findTradingAccount found no connected paper trading account, which turns most
     * operations into no-ops.
     */
    private AccountDescription account; // paper trading account
    /**
     * Holds the PricesController instances made by getController; this object releases them.
     */
    private ObjectList controllers;
    /**
     * Last name passed to or resolved by findContract; null until findContract runs.
     */
    private String contractName;

    protected ContingencyController(TestLogger listener) {
        this.listener = listener;
        this.controllers = new ObjectList(1);

        this.quoteProvider = new QuoteSession(BidAskMode.TOP_BID_ASK);

        // Must run before findTradingAccount, which checks the admin session's connection status.
        AdminSession.acquire();
        this.account = findTradingAccount();

        // Removes contingencies and positions left from an earlier run; a null account makes this
        // a no-op.
        clearContingencies(account);
    }

    @Override
    protected void release() {
        // Makes a second release call a no-op.
        if (isReleased2()) {
            return;
        }

        // Runs before the admin session is released, because clearContingencies clears the
        // portfolio through that session.
        clearContingencies(account);

        AdminSession.release();

        quoteProvider.release();

        for (int i = 0; i < controllers.size(); i++) {
            ((PricesController) controllers.get(i)).release();
        }
        controllers.release();

        listener = null;

        super.release();
    }

    /**
     * Returns null when the admin session is not connected, no account is selected, the account is
     * not in PAPER mode, or no trading account is found. For a group, it returns the first member
     * in iteration order whose isTrading is true. Any throwable is reported and also yields null.
     */
    private AccountDescription findTradingAccount() {
        try {
            if (AdminSession.getInstance().getStatus()
                    != ConnectionState.CONNECTED) {
                log("Init: admin not connected");
                return null;
            }

            AccountDescription account
                    = OrderEntryController.getInstance().getCurrentAccountState();
            if (account == null) {
                log("Init: no account selected");
                return null;
            }

            if (account.getDescriptor().getOrder() != TradingMode.PAPER) {
                log("Init: not in Paper Trading");
                return null;
            }

            if (account instanceof AccountGroup2) {
                AccountGroup2 group = (AccountGroup2) account;
                Iterator iterator = group.iterator();
                while (iterator.hasNext()) {
                    AccountDescription member
                            = (AccountDescription) iterator.next();
                    if (member.isTrading()) {
                        return member;
                    }
                }
            } else if (account.isTrading()) {
                return account;
            }

            log("Init: trading not allowed");
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - init");
            log("Init: exception");
        }

        return null;
    }

    /**
     * The two steps sit in separate try blocks, so a failure while removing contingencies still
     * lets the portfolio clearing run.
     */
    private void clearContingencies(AccountDescription account) {
        if (account == null) {
            return;
        }

        try {
            TradingMode mode = account.getDescriptor().getOrder();
            ContingenciesManager manager
                    = OrderEntryAPI.getInstance().getBookForMode(mode).
                    getContingenciesManager();
            if (manager != null) {
                // The label matches the one every add and remove call in this class passes.
                manager.removeContingenciesForAccount(account.getDescriptor(), "test contingency");
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - clear contingencies");
        }

        try {
            // A descriptor that is not a Security fails this cast, and the failure is reported.
            Security security = (Security) account.getDescriptor();
            AdminSession.getInstance().clearAccount(security);
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - clear portofolio");
        }
    }

    public AccountDescription getAccount() {
        return account;
    }

    public void logAccount() {
        log("Account: " + account);
    }

    /**
     * Returns the fully resolved contract, or null when the lookup fails or throws.
     */
    public Contract findContract(String name) {
        Contract contract = null;

        try {
            ContractFactory factory = ContractFactory.getInstance();

            contract = factory.findContract(name);
            if (contract != null) {
                contract = factory.resolveFully(contract);
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - contract: " + name);
        }

        if (contract == null) {
            log("Contract: " + name);
        } else {
            log("Contract: " + contract);
        }

        // Records the requested name when nothing was found; for example, an unresolved "X" makes
        // getLastContractName return "X".
        contractName = contract == null ? name : contract.getName();

        return contract;
    }

    public QuoteModel getQuote(Contract contract) {
        QuoteModel quote = quoteProvider.getQuote(contract);

        log("Quote: " + quote);

        return quote;
    }

    public PriceSnapshot getRange(QuoteModel data) {
        PriceSnapshot rule = new PriceSnapshot(data);
        log("Range: [" + rule.getDisplayBid() + " - " + rule.getDisplayAsk() + "]");

        return rule;
    }

    /**
     * Keeps one PricesController per QuoteModel instance, matched by identity rather than equals, and
     * creates it lazily. The controllers released with this object are the ones created here.
     */
    public PricesController getController(QuoteModel data) {
        PricesController controller = null;

        synchronized (controllers) {
            for (int i = 0; i < controllers.size(); i++) {
                PricesController item = (PricesController) controllers.get(i);

                if (item.getQuote() == data) {
                    controller = item;
                    break;
                }
            }

            if (controller == null) {
                controller = new PricesController(data);
                controllers.add(controller);
            }
        }

        // The snapshot is made only for the log line below; the controller is returned as is.
        PriceSnapshot rule = controller.createSnapshot();

        log("Controller: [" + rule.getDisplayBid() + " - " + rule.getDisplayAsk() + "]");

        return controller;
    }

    /**
     * Builds a day order for the selected account and marks it as user-originated. Returns null
     * when there is no account or building throws.
     */
    public MultiLegOrder createEntry(Side side, int qty, Contract contract,
            double price, OrderType type) {
        MultiLegOrder ticket = null;

        try {
            AccountDescription account = this.account;
            if (account != null) {
                // NaN stands for no stop price.
                double stopPrice = Double.NaN;

                // Falls back to the given contract when resolveFully returns null.
                Contract resolved = ContractFactory.getInstance().resolveFully(contract);
                if (resolved != null) {
                    contract = resolved;
                }

                ticket = OrderEntryFactory.buildDayOrder(account, side, qty,
                        contract, price, type, stopPrice);

                ticket.setOrderStatus(OrderOrigin.USER);
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - create entry");
        }

        log("Ticket: " + ticket);

        return ticket;
    }

    /**
     * Returns the order as last read from the account's book. This can be null when the order
     * never shows up, or still pending if ten seconds pass.
     */
    public CVSOrder placeOrder(MultiLegOrder ticket) {
        CVSOrder order = null;

        try {
            AccountDescription account = this.account;
            if (account != null) {
                OrderEvent event = new OrderEvent(ticket.getPricing(), "TST-cont",
                        "Testing", "Tester");
                event.setAuto(false);

                order = this.submitOrder(account, ticket, event);
                // Polling runs only for working orders; a rejected or otherwise non-working result
                // is returned as submitted.
                if (order != null && OrderStatusHelper.isWorking(order)) {
                    String oid = order.getThisOrderId();

                    // Re-reads the order from the book by id, so the result reflects the book's
                    // view and not the placement response.
                    order = getOrder(oid);

                    // wait up to 10 seconds while the order is missing or still pending
                    long expTime = System.currentTimeMillis() + 10 * 1000;

                    while ((order == null || OrderStatusHelper.isPending(order)) && System.currentTimeMillis() <= expTime) {

                        try {
                            // An interrupted sleep ends the wait early with the last order read.
                            Thread.sleep(1);
                        } catch (Throwable x) {
                            break;
                        }

                        order = getOrder(oid);
                    }

                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - place order");
        }

        log("Order: " + order);

        return order;
    }

    /**
     * Runs a no-GUI order action through the order entry session. Only the first response element
     * is checked, and any result other than an OrderPlacedInfo yields null.
     */
    private CVSOrder submitOrder(AccountDescription account, MultiLegOrder ticket,
            OrderEvent event) {
        CVSOrder order = null;

        try {
            TicketAccountPair pair = new TicketAccountPair(ticket, account);
            ObjectList pairs = new ObjectList(1);
            pairs.add(pair);
            Action2 action = OrderActionFactory.
                    createAction(PreviewMode.NO_GUI, account, ticket, null, event);
            Object res = OrderEntryAPI.getInstance().getSession().execute(action);
            if (res instanceof ObjectListView) {
                ObjectListView responses = (ObjectListView) res;
                Object obj = responses.first();
                if (obj instanceof OrderPlacedInfo) {
                    OrderPlacedInfo info = (OrderPlacedInfo) obj;
                    order = info.getOrder();
                }
            }
            pairs.release();

        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - place order");
        }

        return order;
    }

    /**
     * Looks the id up in the book for the account's trading mode. Returns null when there is no
     * account, no match, or an exception.
     */
    public CVSOrder getOrder(String oid) {
        CVSOrder order = null;

        try {
            AccountDescription account = this.account;
            if (account != null) {
                TradingMode mode = account.getDescriptor().getOrder();
                order = OrderEntryAPI.getInstance().getBookForMode(mode).getOrdersManager()
                        .findOrder(account.getDescriptor(), oid);
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - order: " + oid);
        }

        return order;
    }

    /**
     * Forces a fill of quantity through the admin session. When that call returns null, the method
     * polls the book every millisecond for up to ten seconds until the filled quantity differs
     * from its starting value. A null order fails at getFilledQty; the failure is reported and
     * null is returned.
     */
    public CVSOrder fillOrder(CVSOrder order, int quantity) {
        CVSOrder result = order;

        try {
            final AdminClient admin = AdminSession.getInstance();
            int initialFill = order.getFilledQty();

            // ask the admin session to force a fill
            Object filledOrder = admin.forceOrderToBeFilled(CVS.codec.OrderFactory.fromOrder(order), false, quantity);

            if (filledOrder == null) {
                long expTime = System.currentTimeMillis() + 10 * 1000;

                while (System.currentTimeMillis() <= expTime) {
                    Thread.sleep(1);

                    CVSOrder current = getOrder(order.getThisOrderId());
                    // A failed lookup keeps the last known order, so the filled-quantity check
                    // always has an object to compare.
                    if (current != null) {
                        result = current;
                    }

                    if (result.getFilledQty() != initialFill) {
                        break;
                    }
                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - fill: " + quantity);
        }

        log("Filled: " + result);

        return result;
    }

    /**
     * Mirrors placeOrder for a replacement: it submits, and while the replacing order is missing
     * or pending it polls for up to ten seconds. It returns the last state read.
     */
    public CVSOrder replaceOrder(CVSOrder order, MultiLegOrder ticket) {
        CVSOrder replace = null;

        try {
            AccountDescription account = this.account;
            if (account != null) {
                OrderEvent event = new OrderEvent(ticket.getPricing(), "TST-cont",
                        "Testing", "Tester");
                event.setAuto(false);

                replace = this.submitReplace(account, order, ticket, event);
                if (replace != null && OrderStatusHelper.isWorking(replace)) {
                    String oid = replace.getThisOrderId();

                    replace = getOrder(oid);

                    long expTime = System.currentTimeMillis() + 10 * 1000;

                    while ((replace == null || OrderStatusHelper.isPending(replace))
                            && System.currentTimeMillis() <= expTime) {

                        try {
                            Thread.sleep(1);
                        } catch (Throwable x) {
                            break;
                        }

                        replace = getOrder(oid);
                    }

                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - replace order");
        }

        log("Replace: " + replace);

        return replace;
    }

    /**
     * Returns the order from an OrderReplacedInfo first response, or null for an empty list or any
     * other response type.
     */
    private CVSOrder submitReplace(AccountDescription account, CVSOrder order,
            MultiLegOrder ticket, OrderEvent event) {
        CVSOrder replace = null;

        try {
            ReplaceOrderInfo rInfo = new ReplaceOrderInfo(order, ticket, account);
            ObjectList pairs = new ObjectList(1);
            pairs.add(rInfo);
            Action2 action = OrderActionFactory.createAction(account,
                    order.getThisOrderId(), ticket, event, null);

            Object res = OrderEntryAPI.getInstance().getSession().execute(action);

            if (res instanceof ObjectListView) {
                ObjectListView list = (ObjectListView) res;
                if (list.size() > 0) {
                    Object obj = list.first();
                    if (obj instanceof OrderReplacedInfo) {
                        OrderReplacedInfo info = (OrderReplacedInfo) obj;
                        replace = info.getOrder();
                    }
                }
            }
            pairs.release();

        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - place order");
        }

        return replace;
    }

    /**
     * Returns true only when the first response element is an OrderIdentity whose isEmpty is true.
     * A missing account or an exception gives false.
     */
    public boolean cancelOrder(CVSOrder order) {
        log("Cancel: " + order);

        boolean res = false;

        try {
            AccountDescription account = this.account;
            if (account != null) {
                OrderEvent event = new OrderEvent(account.getDescriptor(), "TST-cont",
                        "Testing", "Tester");
                event.setAuto(false);

                Action2 action
                        = OrderActionFactory.createAction(account,
                                order.getThisOrderId(), event, null);
                Object response = OrderEntryAPI.getInstance().getSession().execute(action);
                if (response instanceof ObjectListView) {
                    ObjectListView list = (ObjectListView) response;
                    Object obj = list.first();
                    if (obj instanceof OrderIdentity) {
                        OrderIdentity oid = (OrderIdentity) obj;

                        res = oid.isEmpty();
                    }
                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - cancel order");
        }

        return res;
    }

    /**
     * Collects the FilledOrder entries from the contract's net position snapshot whose account
     * name equals the order id. Returns null rather than an empty list when there is no match, no
     * position or no account.
     */
    public ObjectList getPositionsForOrder(CVSOrder order) {
        ObjectList list = null;

        try {
            AccountDescription account = this.account;
            if (account != null && order != null) {
                String oid = order.getThisOrderId();

                TradingMode mode = account.getDescriptor().getOrder();
                NetPosition position = OrderEntryAPI.getInstance().getBookForMode(mode)
                        .getPositionsManager()
                        .getPosition(account.getDescriptor(), order.getContract());
                if (position != null) {
                    ObjectListView snapshot = position.getPositionSnapshot();
                    if (snapshot != null) {
                        // Locks the snapshot's backing list so it cannot change during the
                        // index-based scan.
                        synchronized (snapshot.getList()) {
                            for (int i = 0; i < snapshot.size(); i++) {
                                OrderEntry entry = (OrderEntry) snapshot.get(i);
                                if (oid.equals(entry.getAccountName())) {
                                    if (entry instanceof FilledOrder) {
                                        FilledOrder fOrder = (FilledOrder) entry;
                                        if (list == null) {
                                            list = new ObjectList(1);
                                        }
                                        list.add(fOrder);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - positions for order");
        }

        return list;
    }

    /**
     * Returns the manager of the book for the account's trading mode, or null when there is no
     * account or an exception occurs.
     */
    private ContingenciesManager getContingenciesManager() {
        ContingenciesManager manager = null;

        try {
            AccountDescription account = this.account;
            if (account != null) {
                TradingMode mode = account.getDescriptor().getOrder();
                manager = OrderEntryAPI.getInstance().getBookForMode(mode).getContingenciesManager();
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - manager");
        }

        return manager;
    }

    /**
     * Wraps a live order in a contingency of the ticket's order type, applies the ticket's
     * settings and registers it. Returns the item even when no manager was available to register
     * it.
     */
    public OrderContingency attachContingency(AbstractOrder ticket, CVSOrder order) {
        OrderContingency item = null;

        try {
            ContingenciesManager manager = getContingenciesManager();

            if (manager != null) {
                item = buildContingency(ticket, order);

                if (item != null) {
                    manager.addContingency(item, "test contingency");
                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - attach");
        }

        log("Contingency: " + item);

        return item;
    }

    /**
     * Same as the CVSOrder overload, but anchored to a filled order.
     */
    public OrderContingency attachContingency(AbstractOrder ticket, FilledOrder order) {
        OrderContingency item = null;

        try {
            ContingenciesManager manager = getContingenciesManager();

            if (manager != null) {
                item = buildContingency(ticket, order);

                if (item != null) {
                    manager.addContingency(item, "test contingency");
                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - attach");
        }

        log("Contingency: " + item);

        return item;
    }

    /**
     * Builds a contingency with no anchor order, since wrap receives null. It is registered only
     * when a manager exists, and the account descriptor is set only when an account is given.
     */
    public OrderContingency createContingency(AccountDescription account, AbstractOrder ticket) {
        OrderContingency item = null;

        try {
            ContingenciesManager manager = getContingenciesManager();

            if (manager != null) {
                item = OrderFactory.wrap(ticket.getOrderType(), null);
                if (item != null) {
                    item.applyEdit(ticket);
                    if (account != null) {
                        item.setAccount(account.getDescriptor());
                    }
                    manager.addContingency(item, "test contingency");
                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - create");
        }

        log("Contingency: " + item);

        return item;
    }

    /**
     * Serializes the contingency before removing it, so the returned XML holds its registered
     * state. flushPending then applies the removal. The node is returned even when no manager
     * exists.
     */
    public XmlNode saveContingency(OrderContingency contingency) {
        log("Save: " + contingency);

        XmlNode node = null;

        try {
            node = ContingencyXmlInterpretor.getXml(contingency);

            ContingenciesManager manager = getContingenciesManager();
            if (manager != null) {
                manager.removeContingency(contingency, "test contingency");
                manager.flushPending();
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - save and dettach");
        }

        return node;
    }

    /**
     * Recreates a contingency from XML and registers it when a manager exists. Returns null when
     * the node cannot be turned into an item.
     */
    public OrderContingency loadContingency(XmlNode node) {
        OrderContingency item = null;

        try {
            item = OrderFactory.create(node);

            ContingenciesManager manager = getContingenciesManager();
            if (manager != null) {
                if (item != null) {
                    manager.addContingency(item, "test contingency");
                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - load and attach");
        }

        log("Load: " + item);

        return item;
    }

    public OrderContingency loadContingency(XmlNode node, CVSOrder order) {
        OrderContingency item = null;

        try {
            item = OrderFactory.create(node);

            ContingenciesManager manager = getContingenciesManager();
            if (manager != null) {
                if (item != null) {
                    manager.addContingency(item, "test contingency");
                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - load and attach");
        }

        log("Load: " + item);

        return item;
    }

    public OrderContingency loadContingency(XmlNode node, FilledOrder order) {
        OrderContingency item = null;

        try {
            item = OrderFactory.create(node);

            ContingenciesManager manager = getContingenciesManager();
            if (manager != null) {
                if (item != null) {
                    manager.addContingency(item, "test contingency");
                }
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - load and attach");
        }

        log("Load: " + item);

        return item;
    }

    /**
     * Returns null when wrap produces nothing for the order type or when building throws.
     */
    private OrderContingency buildContingency(AbstractOrder ticket, CVSOrder order) {
        OrderContingency item = null;

        try {
            item = OrderFactory.wrap(ticket.getOrderType(), order);
            if (item != null) {
                item.applyEdit(ticket);
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "OE - contingencies attacher - create");
        }

        return item;
    }

    private OrderContingency buildContingency(AbstractOrder ticket, FilledOrder order) {
        OrderContingency item = null;

        try {
            item = OrderFactory.wrap(ticket.getOrderType(), order);
            if (item != null) {
                item.applyEdit(ticket);
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "OE - contingencies attacher - create");
        }

        return item;
    }

    private void log(String msg) {
        // The local copy keeps a release that nulls the field between the check and the call from
        // causing a NullPointerException.
        TestLogger _listener = listener;
        if (_listener == null) {
            return;
        }

        _listener.log(msg);
    }

    /**
     * Logs the account's book out as a user action. Returns true when logout did not throw.
     */
    public boolean disconnect() {
        log("Disconnect");

        boolean res = false;

        try {
            AccountDescription account = this.account;
            if (account != null) {
                TradingMode mode = account.getDescriptor().getOrder();
                Account orderAccount = OrderEntryAPI.getInstance().getBookForMode(mode);
                orderAccount.logout(orderAccount.getAccountSettings(), DisconnectReason.USER_ACTION);
                res = true;
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - disconnect");
        }

        return res;
    }

    /**
     * Logs back in, then re-checks without pausing for up to ten seconds until every non-null
     * contingency reports enabled. Returns true even when that wait times out.
     */
    public boolean reconnect() {
        log("Reconnect");

        boolean res = false;

        try {
            AccountDescription account = this.account;
            if (account != null) {
                TradingMode mode = account.getDescriptor().getOrder();
                Account orderAccount = OrderEntryAPI.getInstance().getBookForMode(mode);
                orderAccount.login(orderAccount.getAccountSettings());

                ContingenciesManager manager = getContingenciesManager();
                if (manager != null) {
                    ObjectListView contingencies = manager.getContingencies();
                    if (contingencies != null && contingencies.size() > 0) {
                        // wait up to 10 seconds for all contingencies to become enabled
                        boolean enabled;
                        long expTime = System.currentTimeMillis() + 10 * 1000;
                        do {
                            enabled = true;

                            for (int i = 0; i < contingencies.size(); i++) {
                                OrderContingency item = (OrderContingency) contingencies.get(i);
                                if (item != null && !item.isEnabled()) {
                                    enabled = false;
                                    break;
                                }
                            }

                        } while (!enabled && System.currentTimeMillis() < expTime);

                    }
                }

                res = true;
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - disconnect");
        }

        return res;
    }

    /**
     * Turns off online handling for each registered contingency before telling the manager about a
     * logout, so items are already off when it processes onLogout.
     */
    public boolean stopManager() {
        log("Disconnect");

        boolean res = false;

        try {
            AccountDescription account = this.account;
            if (account != null) {
                TradingMode mode = account.getDescriptor().getOrder();
                Account orderAccount = OrderEntryAPI.getInstance().getBookForMode(mode);

                ContingenciesManager manager = getContingenciesManager();
                ObjectListView items = manager.getContingencies();
                for (int i = 0; i < items.size(); i++) {
                    OrderContingency item = (OrderContingency) items.get(i);
                    item.disableOnline();
                }
                manager.onLogout(orderAccount.getAccountSettings());
                res = true;
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - stop manager");
        }

        return res;
    }

    /**
     * Turns online handling back on for each contingency and signals login to the manager. It then
     * waits up to ten seconds, under the list's lock, for all of them to report enabled. A timeout
     * still returns true.
     */
    public boolean startManager() {
        log("Reconnect");

        boolean res = false;

        try {
            AccountDescription account = this.account;
            if (account != null) {
                TradingMode mode = account.getDescriptor().getOrder();
                Account orderAccount = OrderEntryAPI.getInstance().getBookForMode(mode);

                ContingenciesManager manager = getContingenciesManager();
                ObjectListView items = manager.getContingencies();
                for (int i = 0; i < items.size(); i++) {
                    OrderContingency item = (OrderContingency) items.get(i);
                    item.enableOnline();
                }

                manager.onLogin(orderAccount.getAccountSettings());

                if (items != null && items.size() > 0) {
                    boolean enabled;
                    long expTime = System.currentTimeMillis() + 10 * 1000;
                    do {
                        enabled = true;
                        synchronized (items.getList()) {
                            for (int i = 0; i < items.size(); i++) {
                                OrderContingency item = (OrderContingency) items.get(i);
                                if (!item.isEnabled()) {
                                    enabled = false;
                                    break;
                                }
                            }
                        }
                    } while (!enabled && System.currentTimeMillis() < expTime);

                }

                res = true;
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - start manager");
        }

        return res;
    }

    /**
     * Starting from the given order, it reloads each order by id and follows its REPLACING_ORDER
     * tag. It stops at the first order with no tag. For example, A tagged with B, where B has no
     * tag, returns B. It returns null when any order in the chain is not in the book.
     */
    public CVSOrder followReplacements(CVSOrder order) {
        if (order != null) {
            String oid = order.getThisOrderId();

            // follow the chain of replacing orders to the latest one
            while (order != null) {
                order = getOrder(oid);

                if (order != null) {
                    if ((oid = order.getTag(OrderLinkType.REPLACING_ORDER)) == null) {
                        break;
                    }
                }
            }
        }
        return order;
    }

    /**
     * Empty until findContract has run.
     */
    public Optional getLastContractName() {
        return Optional.ofNullable(contractName);
    }

}
