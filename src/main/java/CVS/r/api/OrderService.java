package CVS.r.api;

import CVS.LifecycleObject;
import CVS.codec.OrderFactory;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.ObjectMap;
import CVS.contract.Contract;
import CVS.dom.DomDataSource;
import CVS.dom.connection.AccountStatusCache;
import CVS.dom.connection.BaseOrder;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.InstrumentFilter;
import CVS.dom.connection.OrderCache;
import CVS.dom.connection.Portfolio;
import CVS.dom.connection.TradingSession;
import CVS.order.AccountScope;
import CVS.order.CareAction;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.FeedSource;
import CVS.order.OrderStatus;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.order.event.OrderEvent;
import CVS.order.event.ProgressListener;
import CVS.order.event.StatusHolder;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.OrderActionInfo;
import CVS.quotes.DataSetAccess;
import CVS.quotes.MdpService;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.r.order.AccountSubscription;
import CVS.r.order.AdapterFeatures;
import CVS.r.order.Blotter;
import CVS.r.order.CashAmount;
import CVS.r.order.CashBalance;
import CVS.r.order.DisplayFeatures;
import CVS.r.order.ExecutionReport;
import CVS.r.order.FirmProviderKey;
import CVS.r.order.LabeledQuote;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Order;
import CVS.r.order.OrderBase;
import CVS.r.order.OrderDraft2;
import CVS.r.order.OrderGroup;
import CVS.r.order.OrderMessage;
import CVS.r.order.OrderRecord;
import CVS.r.order.OrderRef;
import CVS.r.order.OrderRegistry;
import CVS.r.order.Quote;
import CVS.r.order.ReplacementTicket;
import CVS.r.order.ScopeKey;
import CVS.r.order.Security;
import CVS.r.order.ValuePair;

import java.util.Currency;
import java.util.Iterator;

/**
 * Adapts a TradingSession to SessionBackend: the reverse of SessionWrapper. Accounts and groups
 * are read and cached at login, and orders, records, drafts and balances are converted by
 * OrderConverter between the legacy session types and the r.order types.
 */
public class OrderService extends LifecycleObject implements InstrumentFilter, SessionBackend {

    private SessionListener listener;
    private ObjectList listeners;

    protected TradingSession session;

    /**
     * Maps each Security from the last login to its raw account description. loadRegistry and
     * refreshRegistry read it to attach the account's reference.
     */
    ObjectMap entryMap;
    ObjectList paperOrders;
    private ObjectMap groupMap;
    private ObjectList liveOrders;

    AccountSettings currentRequest;

    /**
     * The session listener is registered last, after every collection exists, so anything it
     * reaches through this object is already initialized.
     */
    public OrderService(TradingSession session) {
        this.session = session;
        this.listeners = new ObjectList();
        this.listener = new SessionListener(this);
        paperOrders = new ObjectList();
        entryMap = new ObjectMap();
        liveOrders = new ObjectList();
        groupMap = new ObjectMap();
        session.addListener(listener);
    }

    @Override
    public void release() {
        // A second release returns here, so the listener is removed and the lists disposed only
        // once.
        if (isReleased()) {
            return;
        }
        // The listener is removed first so session callbacks stop before the caches are disposed.
        session.removeListener(listener);
        paperOrders.release();
        entryMap.clear();
        liveOrders.release();
        groupMap.clear();
        super.release();
    }

    /**
     * Empties the caches without disposing them, so login can refill the same instances.
     */
    private void resetCaches() {
        paperOrders.clear();
        entryMap.clear();
        liveOrders.clear();
        groupMap.clear();
    }

    @Override
    public void login(AccountSettings request, ProgressListener event) throws SessionException {
        // The caches are emptied before connecting so a reconnect to another server never mixes in
        // accounts or groups from the previous one. If connect throws, the caches stay empty.
        resetCaches();
        currentRequest = request;
        // Only the group keys below use this mode. PTS counts as paper and every other system as
        // live.
        TradingMode returnM = (request.getMode() == FeedSource.PTS) ? TradingMode.PAPER : TradingMode.LIVE;
        session.connect(request, event);
        // Accounts are read only after session.connect has returned. A null list leaves the
        // account cache empty.
        ObjectListView snapshotM = session.loadOrders((ProgressListener) null);
        if (snapshotM != null) {
            for (AccountDescription snapOrder : (Iterable<AccountDescription>) snapshotM) {
                Security key = toAccountKey(request.getMode(), snapOrder);
                OrderRef order = new OrderRef(key, snapOrder.getName(), snapOrder.getSalesCode(), snapOrder.getOfficeCode(), snapOrder.getFirmCode());
                order.setContext(request);
                paperOrders.add(order);
                entryMap.put(key, snapOrder);
            }
        }

        for (AccountGroup2 snapAtGroup : (Iterable<AccountGroup2>) session.getOrderList()) {
            final MessageView groupKey = snapAtGroup.getDescriptor();
            AccountScope scope = null;
            // Any group type not listed leaves the scope null in the group key.
            switch (snapAtGroup.getTypeCode()) {
                case CUSTOM:
                    scope = AccountScope.CUSTOM;
                    break;
                case ENTIRE:
                    scope = AccountScope.ENTIRE;
                    break;
                case FIRM:
                    scope = AccountScope.FIRM;
                    break;
                case OFFICE:
                    scope = AccountScope.OFFICE;
                    break;
                case SALES:
                    scope = AccountScope.SALES;
                    break;
                default:
                    break;
            }
            ScopeKey groupM = new ScopeKey(returnM, scope, request.getMode(), request.findProperty(AccountSettings.usernameKey), groupKey.getTitle(), snapAtGroup.getId());
            AccountSubscription order = new AccountSubscription(groupM);
            // A group iterates over its member accounts. Members are recorded by key only, built
            // exactly like the account keys above.
            for (AccountDescription snapOrder : (Iterable<AccountDescription>) snapAtGroup) {
                order.addAccount(toAccountKey(request.getMode(), snapOrder));
            }
            order.setContext(request);
            order.setClosed(snapAtGroup.isRestricted());
            liveOrders.add(order);
            // Keyed by the subscription itself rather than by its key.
            groupMap.put(order, snapAtGroup);
        }
    }

    /**
     * The key of an account as login caches it: the trading system of the request, not of the
     * entry, and no summary when the entry has no settings. loadRegistry finds the cached entry
     * only for a key equal to one built here.
     */
    private static Security toAccountKey(FeedSource system, AccountDescription snapOrder) {
        MessageView orderKey = snapOrder.getDescriptor();
        AccountSettings subKey = snapOrder.getSettings();
        String marketName = (subKey != null) ? subKey.getUserName() : null;
        return new Security(system, orderKey.getTitle(), orderKey.getDescription(), marketName);
    }

    @Override
    public void disconnect(DisconnectReason reason) {
        session.disconnect(reason);
    }

    @Override
    public ConnectionState getState() {
        return session.getCurrentState();
    }

    @Override
    public void connect(String account) throws SessionException {
        session.selectAccount(account);
    }

    @Override
    public AdapterFeatures getFeatures() {
        return session.getFeatures();
    }

    @Override
    public DisplayFeatures getDisplayFeatures() {
        return session.getDisplayFeatures();
    }

    @Override
    public AccountSettings getAccountSettings() {
        return session.getAccountSettings();
    }

    @Override
    public ConnectionState getConnectionState() {
        return session.getConnectionState();
    }

    /**
     * The order echoed by the session is preferred. When the reply carries none, an order is
     * built from the request with the reply's id, and a reply that carries an error code marks it
     * REJECTED; an accepted one keeps the status the request gives it, since a reply without an
     * order carries no status.
     */
    @Override
    public Order createOrder(MultiLegOrder spec, LabeledQuote key, OrderActionInfo token) {
        BaseOrder ref = session.createOrder(spec, key, token);
        Order entry = OrderConverter.toOrder(ref.getSourceOrder());
        if (entry == null) {
            entry = OrderFactory.wrapOrder(spec);
            entry.setId(ref.getOrderId());
            if (ref.getSession() != null) {
                entry.setStatus(OrderStatus.REJECTED);
            }
        }
        return entry;
    }

    @Override
    public Quote getQuote(MultiLegOrder spec) throws SessionException {
        return session.getQuote(spec);
    }

    /**
     * Replacing needs the original order. It is looked up by id in the cached order cache for the
     * account, and the cache is refreshed from the session only when nothing is cached yet. An id
     * not in that cache fails with INVALID_ORDER_ID before anything is sent.
     */
    @Override
    public ValuePair createValuePair(ReplacementTicket spec, LabeledQuote key, OrderActionInfo token) {
        try {
            String reference = spec.getOrderId();
            Security hk = spec.getPricing();
            Order entryToReplace = null;
            OrderCache theOrders = session.getOrderCache(hk, null);
            if (theOrders == null) {
                theOrders = session.refreshOrderCache(hk, null);
            }

            for (Iterator iter = theOrders.getOrders().iterator(); iter.hasNext(); ) {
                CVSOrder check = (CVSOrder) iter.next();
                if (reference != null && reference.equals(check.getThisOrderId())) {
                    entryToReplace = OrderConverter.toOrder(check);
                    break;
                }
            }
            if (entryToReplace == null) {
                throw new SessionException(ErrorCode.INVALID_ORDER_ID, "Order Not Found");
            }
            BaseOrder ref = session.createOrderByName(reference, spec, key, token);
            String newId = (ref != null) ? ref.getOrderId() : null;
            if (newId != null) {
                // The new order is built from the ticket, which already merges the original order
                // with the replace request, and carries the old id as its replaced id. The pair is
                // returned marked PENDING_CANCEL and PENDING_REPLACING.
                Order replac = OrderFactory.wrapOrder(spec);
                replac.setId(newId);
                replac.setCancelReplaceOldId(reference);
                replac.setStatus(OrderStatus.PENDING_REPLACING);
                entryToReplace.setStatus(OrderStatus.PENDING_CANCEL);
                return new ValuePair(entryToReplace, replac);
            }
            // Reached when the session gives no reply or no new order id.
            throw new SessionException(null, "Unknown");
        } catch(Throwable t) {
            // SessionException is checked and this method declares no throws, so every failure,
            // including the not-found and unknown cases thrown above, leaves through
            // rethrowUnchecked unwrapped. The throw keyword only tells the compiler the statement
            // ends; the call itself never returns.
            throw rethrowUnchecked(t);
        }
    }

    @Override
    public Order createOrderFor(MessageView acctKey, String orderId, LabeledQuote key, OrderActionInfo token) throws SessionException {
        BaseOrder ref = session.createOrderFromMessage(acctKey, orderId, key, token);
        if (ref == null) {
            return null;
        }
        if (ref.getSourceOrder() != null) {
            return OrderConverter.toOrder(ref.getSourceOrder());
        } else if (acctKey != null && acctKey.getOrder() != null && orderId != null) {
            TradingMode acctType = acctKey.getOrder();
            return OrderConverter.toOrder(OrderEntryAPI.getInstance().getOrderEntry(acctKey, acctType, orderId));
        }
        return null;
    }

    @Override
    public void updateRecord(OrderRecord spec, LabeledQuote key) throws SessionException {
        // The label is not forwarded; the session always receives null for the selection.
        session.populateChart(OrderConverter.toFilledOrder(spec), null);
    }

    @Override
    public void updateDraft(OrderDraft2 spec, LabeledQuote key) throws SessionException {
        session.populateChart(OrderConverter.toOpenOrder(spec), null);
    }

    /**
     * Returns the accounts cached by the last login, whatever the listener, and is empty before
     * the first login.
     */
    @Override
    public ObjectListView getOrders(ProgressListener event) {
        return paperOrders.getView();
    }

    @Override
    public ObjectListView getCompletedOrders(ProgressListener event) {
        return liveOrders.getView();
    }

    @Override
    public Blotter buildBlotter(OrderGroup spec, LabeledQuote quote) throws SessionException {
        return session.buildBlotter(spec, quote);
    }

    @Override
    public CashAmount getCashAmount(Security hk, Contract orderToClose) throws SessionException {
        return session.getCashAmount(hk, orderToClose);
    }

    /**
     * Dispatch on the kind of key. An account key gets its own registry plus the cached account
     * reference. An ENTIRE group and a null key both get the whole book, with null passed to the
     * session. Other groups pass their key on, and any other key type gives null. A
     * SessionException is printed and becomes null, the same as no data.
     */
    @Override
    public OrderRegistry loadRegistry(MessageView accountKey, ProgressListener event) {
        if (accountKey instanceof Security) {
            try {
                OrderCache order = session.getOrderCache(accountKey, event);
                return withAccountRef((Security) accountKey, OrderConverter.loadRegistry((Security) accountKey, order));
            } catch (SessionException t) {
                t.printStackTrace();
                return null;
            }
        } else if (accountKey instanceof ScopeKey) {
            try {
                ScopeKey r = (ScopeKey) accountKey;
                if (r.getScope() == AccountScope.ENTIRE) {
                    return OrderConverter.loadRegistry(null, session.getOrderCache(null, event));
                }
                return OrderConverter.loadRegistry(null, session.getOrderCache(accountKey, event));
            } catch (SessionException t) {
                t.printStackTrace();
                return null;
            }
        } else if (accountKey == null) {
            try {
                return OrderConverter.loadRegistry(null, session.getOrderCache(null, event));
            } catch (SessionException t) {
                t.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public OrderRegistry refreshRegistry(MessageView accountKey, ProgressListener event) throws SessionException {
        // Unlike the other branches and loadRegistry, a failure on the null key propagates as
        // SessionException instead of being printed and turned into null.
        if (accountKey == null) {
            return OrderConverter.loadRegistry(null, session.refreshOrderCache(null, event));
        } if (accountKey instanceof Security) {
            try {
                OrderCache order = session.refreshOrderCache(accountKey, event);
                return withAccountRef((Security) accountKey, OrderConverter.loadRegistry((Security) accountKey, order));
            } catch (SessionException t) {
                t.printStackTrace();
                return null;
            }
        } else if (accountKey instanceof ScopeKey) {
            try {
                ScopeKey r = (ScopeKey) accountKey;
                if (r.getScope() == AccountScope.ENTIRE) {
                    return OrderConverter.loadRegistry(null, session.refreshOrderCache(null, event));
                }
                return OrderConverter.loadRegistry(null, session.refreshOrderCache(accountKey, event));
            } catch (SessionException t) {
                t.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * The reference is attached only for accounts cached by the last login; otherwise the
     * registry has none.
     */
    private OrderRegistry withAccountRef(Security key, OrderRegistry result) {
        if (result != null) {
            AccountDescription orderRef = (AccountDescription) entryMap.get(key);
            if (orderRef != null) {
                result.setSession(new OrderRef(key, orderRef.getName(), orderRef.getSalesCode(), orderRef.getOfficeCode(), orderRef.getFirmCode()));
            }
        }
        return result;
    }

    @Override
    public CashBalance getCashBalance(MessageView key) throws SessionException {
        // The key is cast to Security, so any other MessageView kind fails with
        // ClassCastException.
        AccountStatusCache account = session.getAccountStatus(key);
        return OrderConverter.toCashBalance(account, (Security) key);
    }

    @Override
    public void placeOrder(Order spec) throws SessionException {
        session.submitOrder(OrderConverter.toCvsOrder(spec));
    }

    @Override
    public double convert(Security hk, Currency from, Currency to, double minimumRate) throws SessionException {
        return session.convert(hk, from, to, minimumRate);
    }

    @Override
    public ObjectListView getMessages(Security key) {
        ObjectList lookupAtGroup = new ObjectList();
        try {
            // If reading fails, the messages added before the failure are still returned, so an
            // empty or partial list can mean an error.
            for (OrderMessage lookupAtQuery : (Iterable<OrderMessage>) session.getHoldings(key)) {
                lookupAtGroup.add(lookupAtQuery);
            }
        } catch (SessionException t) {
            t.printStackTrace();
        }
        return lookupAtGroup.getView();
    }

    @Override
    public ObjectListView getFirmOrders(FirmProviderKey request) {
        // The key is not applied; every report is returned.
        ObjectList lookupAtGroup = new ObjectList();
        try {
            for (ExecutionReport lookupAtQuery : (Iterable<ExecutionReport>) session.getWorkingOrders(null)) {
                lookupAtGroup.add(lookupAtQuery);
            }
        } catch (SessionException t) {
            t.printStackTrace();
        }
        return lookupAtGroup.getView();
    }

    @Override
    public void addMessage(OrderMessage spec) throws SessionException {
        session.setTag(spec.getOrder(), spec.getMessage());
    }

    @Override
    public void addExecution(ExecutionReport spec) throws SessionException {
        // A null security addresses a report not bound to an account.
        session.removeTag(null, spec.getLabel());
    }

    @Override
    public void addListener(SessionEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(SessionEventListener listener) {
        listeners.remove(listener);
    }


    /**
     * Listeners are called in list order. One that throws stops delivery to the rest, and the
     * exception reaches the caller.
     */
    void fireOrderEvent(OrderEvent event) {
        for (SessionEventListener listener : (Iterable<SessionEventListener>) listeners) {
            listener.onEvent(event);
        }
    }

    void fireError(AccountDescriptor error) {
        for (SessionEventListener listener : (Iterable<SessionEventListener>) listeners) {
            listener.onError(error);
        }
    }

    void fireAccountEvent(StatusHolder event) {
        for (SessionEventListener listener : (Iterable<SessionEventListener>) listeners) {
            listener.onStatus(event);
        }
    }

    @Override
    public Portfolio getPortfolio() {
        return session.getPortfolio();
    }

    @Override
    public SessionApi getApi() {
        return session.getApi();
    }

    @Override
    public DataSetAccess getDataSetAccess() {
        return session.getDataSetAccess();
    }

    @Override
    public MdpService getMdpService() {
        return session.getMdpService();
    }

    @Override
    public DomDataSource getDomDataSource() {
        return session.getDomDataSource();
    }

    @Override
    public Order applyAction(Order spec, CareAction income, Object reference, OrderActionInfo token) throws SessionException {
        return OrderConverter.toOrder(session.applyAction(OrderConverter.toCvsOrder(spec), income, reference, token));
    }

    @Override
    public OrderRecord applyReport(OrderRecord spec, ReportAction orderType, Object reference) throws SessionException {
        return OrderConverter.toRecord((FilledOrder) session.applyReport(OrderConverter.toFilledOrder(spec), orderType, reference));
    }

    /**
     * Null for a null entry or for a descriptor that is not a Security.
     */
    public static Security toAccountKey(AccountDescription item) {
        if (item == null) {
            return null;
        }
        MessageView key = item.getDescriptor();
        if (key instanceof Security) {
            return (Security)key;
        }
        return null;
    }

    public static OrderBase toAccountView(AccountDescription content, TradingMode returnM) {
        try {
            // The group check comes first because a group is also an AccountDescription and needs
            // its own snapshot. A null entry fails this check and is handled just after.
            if (content instanceof AccountGroup2) {
                AccountGroup2 snap = (AccountGroup2)content;
                return snap.buildSnapshot(returnM);
            } else if (content == null) {
                return null;
            }
            MessageView k = content.getDescriptor();
            // Unlike login, the trading system here comes from the entry's own descriptor.
            FeedSource acct = k.getAccount();
            AccountSettings subKey = content.getSettings();
            String marketName = (subKey != null) ? subKey.getUserName() : null;
            Security hk = new Security(acct, k.getTitle(), k.getDescription(), marketName);
            return new OrderRef(hk, content.getName(), content.getSalesCode(), content.getOfficeCode(), content.getFirmCode());
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean accepts(Contract account) {
        // A session that is not an InstrumentFilter rejects every contract.
        if (session instanceof InstrumentFilter) {
            return ((InstrumentFilter)session).accepts(account);
        }
        return false;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <X extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws X {
        // The cast to X is erased, so no check runs here and the caught throwable propagates as
        // the same object, checked or not.
        throw (X) thrown;
    }

    /**
     * The one listener an OrderService adds to its session: it passes every session event on to
     * the service's own listeners.
     */
    static class SessionListener implements SessionEventListener {

        final OrderService owner;

        SessionListener(OrderService owner) {
            this.owner = owner;
        }

        @Override
        public void onError(AccountDescriptor error) {
            owner.fireError(error);
        }

        @Override
        public void onEvent(OrderEvent event) {
            owner.fireOrderEvent(event);
        }

        @Override
        public void onStatus(StatusHolder status) {
            owner.fireAccountEvent(status);
        }
    }

}
