package CVS.orderentry2;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.ContingencyController;
import CVS.contingency.OrderContingency;
import CVS.contingency3.ContingencyTemplate2;
import CVS.contingency3.ContingencyTemplateManager;
import CVS.contract.Contract;
import CVS.dom.connection.BaseOrder;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.CancelAllOrders;
import CVS.dom.connection.OrderCache;
import CVS.dom.connection.OrderLinkType;
import CVS.dom.connection.TradingSession;
import CVS.events.EventSink;
import CVS.order.CareAction;
import CVS.order.TradingMode;
import CVS.order.algo.AbstractOrder;
import CVS.order.event.ExecutionListener;
import CVS.orderentry.OrderEvent;
import CVS.orderentry3.DoubleSeries;
import CVS.q.u.orderbook.OrderGroupCache;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderbook.OrderScope;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.q.u.orderresults.ReplaceOrderInfo;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.quotes.QuoteModel;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionApi;
import CVS.r.api.SessionException;
import CVS.r.order.AttachedContingencies;
import CVS.r.order.CashAmount;
import CVS.r.order.LabeledQuote;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderGroup;
import CVS.r.order.Quote;
import CVS.r.order.Security;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;
import app.order.text.OrderStatusHelper;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The orders of one trading mode's accounts: finds them in the accounts' order caches, and places,
 * replaces, cancels and acts on them through the accounts' trading sessions. Contingencies attached
 * to a ticket, and the active contingency template, are attached once the placed order works.
 */
public class OrdersManager
{
    /**
     * Guards orderIds.
     */
    final Object lock = new Object();
    /**
     * Records whose "ls" attribute changed, as collected by RecordListener.
     */
    final Set orderIds = new HashSet();

    final AccountManagerView owner;
    /**
     * The saved order groups, kept with the account group settings.
     */
    private final OrderGroupCache groups = new OrderGroupCache(OrderScope.ORDERS);
    /**
     * Quotes of the contracts of the orders placed here; its listeners are this manager's.
     */
    private final OrderEntryQuoteCache quoteRegistry = new OrderEntryQuoteCache();
    private final ObjectList subscribedContracts = new ObjectList();
    /**
     * Placement results waiting to be told to the event sink (see ConditionalDrainTask).
     */
    final NotificationQueue notificationQueue = new NotificationQueue();
    /**
     * Placed orders waiting for the active contingency template (see FlushTask).
     */
    private final ObjectList pendingTemplates = new ObjectList();
    private final ConditionalDrainTask drainTask;
    private final FlushTask flushTask;
    /**
     * Built on first use: the contingencies manager is made after this manager.
     */
    private ContingencyAttacher attacher;
    private ContingencyManager replaceAttacher;

    public OrdersManager(AccountManagerView owner)
    {
        this.owner = Objects.requireNonNull(owner);
        drainTask = new ConditionalDrainTask(this);
        flushTask = new FlushTask(this);
        TimerRegistry.getInstance().getGroup("OE").attachRepeating(drainTask, 100L, 100L);
        TimerRegistry.getInstance().getGroup("OE - Contingency").attachRepeating(flushTask, 250L, 250L);
    }

    /**
     * Stops the timers and drops the pending work and the quotes.
     */
    public void release()
    {
        drainTask.cancelSafely();
        flushTask.cancelSafely();
        synchronized (this) {
            if (attacher != null) {
                attacher.release();
                attacher = null;
            }
            if (replaceAttacher != null) {
                replaceAttacher.release();
                replaceAttacher = null;
            }
        }
        initialize();
        quoteRegistry.release();
    }

    /**
     * Zeroes the book: drops the pending notifications and templates, the collected records and
     * the quotes of the placed orders.
     */
    public void initialize()
    {
        notificationQueue.clear();
        synchronized (pendingTemplates) {
            pendingTemplates.clear();
        }
        synchronized (lock) {
            orderIds.clear();
        }
        synchronized (subscribedContracts) {
            if (subscribedContracts.size() > 0) {
                quoteRegistry.unsubscribe(subscribedContracts.getView());
                subscribedContracts.clear();
            }
        }
    }

    public TradingMode getTradingMode()
    {
        return owner.getTradingMode();
    }

    // ///////////// QUOTES ////////////////////

    public void addListener(ExecutionListener listener)
    {
        quoteRegistry.addExecutionListener(listener);
    }

    public void removeListener(ExecutionListener listener)
    {
        quoteRegistry.removeExecutionListener(listener);
    }

    /**
     * The quote of a contract that an order placed here trades, or null.
     */
    public QuoteModel getQuote(Contract contract)
    {
        return quoteRegistry.getQuote(contract);
    }

    private void subscribe(MultiLegOrder ticket)
    {
        ObjectList contracts = new ObjectList(ticket.getLegCount());
        synchronized (subscribedContracts) {
            for (int leg = 0; leg < ticket.getLegCount(); leg++) {
                Contract contract = ticket.getLegSecurity(leg);
                if (contract != null && subscribedContracts.indexOfEqual(contract) < 0) {
                    subscribedContracts.add(contract);
                    contracts.add(contract);
                }
            }
        }
        if (contracts.size() > 0) {
            quoteRegistry.subscribe(contracts.getView());
        }
    }

    /**
     * The orders of the account with this key; a null key gives the orders of every account.
     */
    public ObjectListView getOrders(MessageView account)
    {
        ObjectList result = new ObjectList();
        if (account == null) {
            ObjectListView accounts = owner.getAccounts();
            for (int i = 0; i < accounts.size(); i++) {
                addOrders(result, (AccountDescription) accounts.get(i));
            }
        } else {
            addOrders(result, owner.getAccountsManager().getAccountByKey(account));
        }
        return result.getView();
    }

    private void addOrders(ObjectList result, AccountDescription account)
    {
        if (account == null) {
            return;
        }
        OrderCache cache = owner.getAccountCache().fetchAccount(account, false, false);
        ObjectListView orders = (cache != null) ? cache.getOrders() : null;
        for (int i = 0; orders != null && i < orders.size(); i++) {
            if (result.indexOf(orders.get(i)) < 0) {  // an account and its groups share their orders
                result.add(orders.get(i));
            }
        }
    }

    /**
     * The account's orders that have a leg in the contract.
     */
    public ObjectListView getOrdersForInstrument(MessageView account, Contract contract)
    {
        ObjectList result = new ObjectList();
        ObjectListView orders = getOrders(account);
        for (int i = 0; i < orders.size(); i++) {
            CVSOrder order = (CVSOrder) orders.get(i);
            for (int leg = 0; leg < order.getLegCount(); leg++) {
                if (contract.equals(order.getContract(leg))) {
                    result.add(order);
                    break;
                }
            }
        }
        return result.getView();
    }

    /**
     * The account's order whose own order id is this one, or null.
     */
    public CVSOrder findOrder(MessageView account, String orderId)
    {
        if (orderId == null) {
            return null;
        }
        ObjectListView orders = getOrders(account);
        for (int i = 0; i < orders.size(); i++) {
            CVSOrder order = (CVSOrder) orders.get(i);
            if (orderId.equals(order.getThisOrderId())) {
                return order;
            }
        }
        return null;
    }

    /**
     * The account's order with this key (see CVSOrder.getKey) or this order id (getThisOrderId), or null.
     */
    public CVSOrder getOrder(MessageView account, String orderKey)
    {
        if (orderKey == null) {
            return null;
        }
        ObjectListView orders = getOrders(account);
        for (int i = 0; i < orders.size(); i++) {
            CVSOrder order = (CVSOrder) orders.get(i);
            if (orderKey.equals(order.getKey()) || orderKey.equals(order.getThisOrderId())) {
                return order;
            }
        }
        return null;
    }

    /**
     * The orders, of every account, that belong to the order group with this id.
     */
    public ObjectListView getGroupOrders(String groupId)
    {
        ObjectList result = new ObjectList();
        ObjectListView orders = getOrders(null);
        for (int i = 0; i < orders.size(); i++) {
            CVSOrder order = (CVSOrder) orders.get(i);
            if (groupId != null && groupId.equals(order.getTag(OrderLinkType.ORDER_GROUP))) {
                result.add(order);
            }
        }
        return result.getView();
    }

    /**
     * Cancels the orders through their sessions; gives one identity per order sent.
     */
    public ObjectListView cancelOrders(ObjectListView orders, OrderEvent event, boolean show, String tag)
    {
        return CancelAllOrders.cancelOrders(owner, orders, tag, event);
    }

    /**
     * Cancels the account's order with this id; null when there is no such order or it was not
     * sent.
     */
    public OrderIdentity cancelOrder(AccountDescription account, String orderId, OrderEvent event, String tag)
    {
        CVSOrder order = findOrder(account.getDescriptor(), orderId);
        if (order == null) {
            return null;
        }
        ObjectList orders = new ObjectList();
        orders.add(order);
        ObjectListView sent = cancelOrders(orders.getView(), event, false, tag);
        return sent.size() > 0 ? (OrderIdentity) sent.get(0) : null;
    }

    /**
     * The replace of ReplaceOrderInfos that callers of the simple path use (see replaceOrders).
     */
    public ObjectListView cancelOrdersSimple(ObjectListView replaces, OrderEvent event, boolean show, String tag)
    {
        return replaceOrders(replaces, event, show, tag);
    }

    public void setOrderGroup(XmlNode node)
    {
        groups.fromMessage(node);
    }

    public XmlNode getOrderGroup(String rootName)
    {
        return groups.toMessage(rootName);
    }

    public OrderRecord findOrderGroup(String groupId)
    {
        return groups.getGroup(groupId);
    }

    // ///////////// PLACING ////////////////////

    /**
     * The session of the connection the account belongs to; throws when it is not logged in.
     */
    private TradingSession requireSession(AccountDescription account) throws SessionException
    {
        TradingSession session = (account != null) ? owner.getSession(account.getSettings()) : null;
        if (session == null) {
            throw new SessionException(ErrorCode.DISCONNECTED, "Not connected: " + account);
        }
        return session;
    }

    /**
     * Places the ticket on the account (a group places it as one group order). Gives one placement
     * result; the contingencies attached to the ticket, and the active template, are attached once
     * the order works.
     */
    public ObjectListView placeOrder(AccountDescription account, MultiLegOrder ticket, OrderEvent event, LabeledQuote traderInfo)
        throws SessionException
    {
        TradingSession session = requireSession(account);
        if (ticket.getPricing() == null && account.getDescriptor() instanceof Security) {
            ticket.setPricing((Security) account.getDescriptor());
        }
        BaseOrder response = session.createOrder(ticket, traderInfo, new OrderActionInfo(event));
        OrderPlacedInfo info = toPlacedInfo(account, ticket, response);

        ObjectList results = new ObjectList(1);
        results.add(info);
        afterPlaced(info, event, traderInfo);
        notificationQueue.add(results.getView());
        return results.getView();
    }

    /**
     * Places each ticket of the TicketAccountPair list on its account. A ticket that fails gives a
     * result holding the error, and the others are still placed.
     */
    public ObjectListView placeOrderList(ObjectListView pairs, OrderEvent event, LabeledQuote traderInfo)
    {
        ObjectList results = new ObjectList();
        if (pairs == null) {
            return results.getView();
        }
        for (int i = 0; i < pairs.size(); i++) {
            TicketAccountPair pair = (TicketAccountPair) pairs.get(i);
            AccountDescription account = pair.getAccount();
            MultiLegOrder ticket = pair.getTicket();
            try {
                TradingSession session = requireSession(account);
                if (ticket.getPricing() == null && account.getDescriptor() instanceof Security) {
                    ticket.setPricing((Security) account.getDescriptor());
                }
                BaseOrder response = session.createOrder(ticket, traderInfo, new OrderActionInfo(event));
                OrderPlacedInfo info = toPlacedInfo(account, ticket, response);
                results.add(info);
                afterPlaced(info, event, traderInfo);
            }
            catch (SessionException e) {
                results.add(new OrderPlacedInfo(null, ticket, account, e.getErrorCode(), e.getMessage()));
            }
            catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "OE - place order: " + ticket);
                results.add(new OrderPlacedInfo(null, ticket, account, ErrorCode.INTERNAL_ERROR, String.valueOf(t.getMessage())));
            }
        }
        notificationQueue.add(results.getView());
        return results.getView();
    }

    /**
     * Places the orders of the group together (OCO and other linked groups) on the account of the
     * group.
     */
    public void placeOrderGroup(OrderGroup group, OrderEvent event, LabeledQuote traderInfo) throws SessionException
    {
        AccountDescription account = owner.getAccountsManager().getAccountByKey(group.getPricing());
        TradingSession session = requireSession(account);
        session.buildBlotter(group, traderInfo);
        for (int i = 0; i < group.getItemCount(); i++) {
            if (group.getItem(i) instanceof MultiLegOrder) {
                subscribe((MultiLegOrder) group.getItem(i));
            }
        }
    }

    private OrderPlacedInfo toPlacedInfo(AccountDescription account, MultiLegOrder ticket, BaseOrder response)
    {
        AccountGroup2 group = (account instanceof AccountGroup2) ? (AccountGroup2) account : null;
        if (response == null) {
            return new OrderPlacedInfo(null, ticket, account, group, ErrorCode.INTERNAL_ERROR, "No response");
        }
        if (response.getSession() != null) {
            return new OrderPlacedInfo(response.getSourceOrder(), ticket, account, group, response.getSession(), response.getSessionId());
        }
        return new OrderPlacedInfo(response.getSourceOrder(), ticket, account, group);
    }

    /**
     * Subscribes the ticket's contracts and queues its contingencies and the active template.
     */
    private void afterPlaced(OrderPlacedInfo info, OrderEvent event, LabeledQuote traderInfo)
    {
        MultiLegOrder ticket = info.getTicket();
        if (info.getPlaceInfo() != null || info.getOrder() == null) {
            return;
        }
        subscribe(ticket);

        AttachedContingencies contingencies = ticket.getAttachedContingencies();
        ContingencyAttacher attacher = getAttacher();
        if (contingencies != null && attacher != null) {
            for (int i = 0; i < contingencies.getContingencyCount(); i++) {
                AbstractOrder descriptor = contingencies.getContingency(i);
                if (descriptor != null) {
                    attacher.scheduleContingency(info, descriptor);
                }
            }
        }

        // Orders that contingencies place themselves get no template.
        if (event != null && event.getPayload() instanceof OrderContingency) {
            return;
        }
        ContingencyTemplate2 template = ContingencyTemplateManager.getInstance().getActiveTemplate();
        if (template != null) {
            ProviderState state = new ProviderState(this);
            state.book = info.getAccountDescriptor();
            state.session = traderInfo;
            state.cursor = info.getOrder();
            state.subscription = ticket;
            state.codec = template;
            synchronized (pendingTemplates) {
                pendingTemplates.add(state);
            }
        }
    }

    private synchronized ContingencyAttacher getAttacher()
    {
        if (attacher == null && owner.getContingenciesManager() != null) {
            attacher = new ContingencyAttacher(this, owner.getContingenciesManager());
        }
        return attacher;
    }

    private synchronized ContingencyManager getReplaceAttacher()
    {
        if (replaceAttacher == null && owner.getContingenciesManager() != null) {
            replaceAttacher = new ContingencyManager(this, owner.getContingenciesManager());
        }
        return replaceAttacher;
    }

    /**
     * Tells the event sink about the queued placement results (run by ConditionalDrainTask).
     */
    void processNotifications()
    {
        ObjectListView batch;
        while ((batch = notificationQueue.poll()) != null) {
            try {
                EventSink sink = owner.getEventSink();
                if (sink != null) {
                    sink.fireOrdersHaveBeenPlaced(batch, owner.getTradingMode());
                }
            }
            catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "OE - orders placed - notify");
            }
        }
    }

    /**
     * Attaches the active contingency template to the placed orders that now work (run by
     * FlushTask). A rejected order drops its template; one the template's exit type cannot be
     * attached to gets a warning.
     */
    void processContingencyTemplates()
    {
        ObjectList ready = null;
        synchronized (pendingTemplates) {
            for (int i = pendingTemplates.size() - 1; i >= 0; i--) {
                ProviderState state = (ProviderState) pendingTemplates.get(i);
                CVSOrder order = (state.book != null) ? findOrder(state.book.getDescriptor(), state.cursor.getThisOrderId()) : null;
                if (order == null || OrderStatusHelper.isPending(order)) {
                    continue;
                }
                pendingTemplates.removeIdentity(state);
                if (OrderStatusHelper.isRejected(order)) {
                    continue;
                }
                state.cursor = order;
                if (ready == null) {
                    ready = new ObjectList();
                }
                ready.add(state);
            }
        }
        if (ready == null) {
            return;
        }
        for (int i = 0; i < ready.size(); i++) {
            ProviderState state = (ProviderState) ready.get(i);
            try {
                if (!ContingencyController.canCreateContingency(state.codec.getExitType(), state.cursor)) {
                    SwingUtils.invokeLater(new ContingencyWarningTask(this, state.codec, state.cursor));
                    continue;
                }
                OrderContingency contingency = state.codec.createCondition(state.cursor);
                if (contingency != null && owner.getContingenciesManager() != null) {
                    owner.getContingenciesManager().addContingency(contingency, "template " + state.codec.getName());
                }
            }
            catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "OE - contingency template - attach");
            }
        }
        ready.release();
    }

    // ///////////// REPLACING ////////////////////

    public ObjectListView replaceOrders(ObjectListView replaces, OrderEvent event, boolean show, String tag)
    {
        return replaceOrders(replaces, event, show, tag, false);
    }

    /**
     * Replaces each ReplaceOrderInfo's original order by its new ticket. The contingencies of the
     * original are cancelled when the new ticket brings its own, which are attached once the new
     * order works. Gives one result per request; the replaced event goes out unless suppressed.
     */
    public ObjectListView replaceOrders(ObjectListView replaces, OrderEvent event, boolean show, String tag, boolean suppressNotification)
    {
        ObjectList results = new ObjectList();
        if (replaces == null) {
            return results.getView();
        }
        for (int i = 0; i < replaces.size(); i++) {
            ReplaceOrderInfo request = (ReplaceOrderInfo) replaces.get(i);
            CVSOrder original = request.getOriginalOrder();
            AccountDescription account = request.getAccount();
            String oldId = (original != null) ? original.getThisOrderId() : null;
            OrderReplacedInfo info;
            try {
                TradingSession session = requireSession(account);
                AttachedContingencies contingencies = request.getNewOrder().getAttachedContingencies();
                boolean newContingencies = contingencies != null && contingencies.getContingencyCount() > 0;
                ContingencyManager contingencyManager = getReplaceAttacher();
                BaseOrder response = session.createOrderByName(oldId, request.getNewOrder(),
                        new LabeledQuote(tag, null), new OrderActionInfo(event));
                CVSOrder replacement = (response != null) ? response.getSourceOrder() : null;
                if (response == null || response.getSession() != null) {
                    info = new OrderReplacedInfo(replacement, oldId, (response != null) ? response.getOrderId() : null, account,
                            (response != null) ? response.getSession() : ErrorCode.INTERNAL_ERROR,
                            (response != null) ? response.getSessionId() : "No response", null);
                } else {
                    info = new OrderReplacedInfo(replacement, oldId, response.getOrderId(), account,
                            request.getNewOrder(), request.getOldOrder());
                    subscribe(request.getNewOrder());
                    if (newContingencies && contingencyManager != null) {
                        contingencyManager.cancelContingencies(request);
                        for (int c = 0; c < contingencies.getContingencyCount(); c++) {
                            contingencyManager.scheduleContingency(info, contingencies.getContingency(c));
                        }
                    }
                }
            }
            catch (SessionException e) {
                info = new OrderReplacedInfo(null, oldId, null, account, e.getErrorCode(), e.getMessage(), null);
            }
            catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "OE - replace order: " + request);
                info = new OrderReplacedInfo(null, oldId, null, account, ErrorCode.INTERNAL_ERROR, String.valueOf(t.getMessage()), null);
            }
            results.add(info);
            if (!suppressNotification && owner.getEventSink() != null) {
                new OrderAttachTask(this, "OE - order replaced", owner.getEventSink(), info).start();
            }
        }
        return results.getView();
    }

    // ///////////// ORDER ACTIONS ////////////////////

    private CVSOrder applyAction(CVSOrder order, CareAction action, Object param, OrderEvent event)
    {
        AccountDescription account = owner.getAccountsManager().getAccountByKey(order.getAccount());
        try {
            return requireSession(account).applyAction(order, action, param, new OrderActionInfo(event));
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OE - " + action + " - " + order);
            return null;
        }
    }

    /**
     * Lets a parked order work: its park status is lifted.
     */
    public CVSOrder activateParkedOrder(CVSOrder order, OrderEvent event)
    {
        return applyAction(order, CareAction.PARK_STATUS, Boolean.FALSE, event);
    }

    /**
     * Declines the care order.
     */
    public CVSOrder rejectOrder(CVSOrder order)
    {
        return applyAction(order, CareAction.REJECT_CARE_ORDER, null, null);
    }

    /**
     * Sends a staged order to the exchange (the "Send To Exchange" action): the session submits it
     * and it leaves the desk.
     */
    public void deleteOrder(CVSOrder order)
    {
        AccountDescription account = owner.getAccountsManager().getAccountByKey(order.getAccount());
        try {
            requireSession(account).submitOrder(order);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OE - send to exchange - " + order);
        }
    }

    /**
     * Recalls an order from the exchange (the "Recall From Exchange" action): it is parked again.
     */
    public CVSOrder submitOrder(CVSOrder order)
    {
        return applyAction(order, CareAction.PARK_STATUS, Boolean.TRUE, null);
    }

    /**
     * Drops the cached orders of the order's account, which are fetched again from the server.
     */
    public void disposeOrder(CVSOrder order)
    {
        AccountDescription account = owner.getAccountsManager().getAccountByKey(order.getAccount());
        if (account != null) {
            owner.getAccountCache().fetchAccount(account, false, true);
        }
    }

    /**
     * Crosses the two orders at the price for the quantity, through the first order's session.
     */
    public void crossOrders(CVSOrder first, DoubleSeries firstQuantities, CVSOrder second, DoubleSeries secondQuantities,
                            double price, int quantity)
    {
        AccountDescription account = owner.getAccountsManager().getAccountByKey(first.getAccount());
        try {
            SessionApi api = requireSession(account).getApi();
            if (api != null) {
                api.sendSpreadOrder(first, firstQuantities, second, secondQuantities, price, quantity);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OE - cross orders - " + first + " / " + second);
        }
    }

    /**
     * Fills the order by hand on the account (a take) at the price for the quantity, through the
     * account's session. marketData holds the leg prices, and fillTicket the ticket to fill with.
     */
    public void onTake(AccountDescription account, CVSOrder order, DoubleSeries marketData, double price,
                       int quantity, MultiLegOrder fillTicket)
    {
        try {
            SessionApi api = requireSession(account).getApi();
            if (api != null) {
                api.sendOrder(account, order, marketData, price, quantity, fillTicket);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "OE - take order - " + order);
        }
    }

    // ///////////// PRE-TRADE ////////////////////

    /**
     * The session's preview of the ticket on the account (costs and margins).
     */
    public Quote previewOrder(AccountDescription account, MultiLegOrder ticket) throws SessionException
    {
        return requireSession(account).getQuote(ticket);
    }

    /**
     * The margin the account needs for one contract.
     */
    public CashAmount getOrderRisk(AccountDescription account, Contract contract) throws SessionException
    {
        MessageView key = account.getDescriptor();
        Security security = (key instanceof Security) ? (Security) key : null;
        return requireSession(account).getCashAmount(security, contract);
    }

    /**
     * The accounts the order is booked under: its account and the groups holding it.
     */
    public ObjectList getAccountRecords(CVSOrder order)
    {
        ObjectList records = new ObjectList(1);
        AccountDescription account = owner.getAccountsManager().getAccountByKey(order.getAccount());
        if (account != null) {
            records.addAll(owner.getAccountsManager().getAccountAndGroups(account));
        }
        return records;
    }

    /**
     * Placement results waiting to be told to the event sink, oldest first.
     */
    static final class NotificationQueue
    {
        private final ObjectList batches = new ObjectList();

        void add(ObjectListView batch)
        {
            if (batch != null && batch.size() > 0) {
                batches.add(batch);
            }
        }

        int pendingCount()
        {
            return batches.size();
        }

        ObjectListView poll()
        {
            synchronized (batches) {
                if (batches.size() == 0) {
                    return null;
                }
                ObjectListView batch = (ObjectListView) batches.first();
                batches.removeIdentity(batch);
                return batch;
            }
        }

        void clear()
        {
            batches.clear();
        }
    }
}
