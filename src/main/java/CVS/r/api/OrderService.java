package CVS.r.api;

import CVS.platform.LocaleInfo;
import CVS.fix.codes.SessionInfo;
import CVS.platform.time.TimeZoneInfo;
import CVS.ReleasableObject;
import CVS.collections.ListView;
import CVS.collections.ObjectList;
import CVS.collections.ObjectMap;
import CVS.server.broker.data.AccountEntry;
import CVS.server.broker.data.ExchangeTime;
import CVS.server.broker.data.GroupEntry;
import CVS.server.broker.data.NoteRecord;
import CVS.server.broker.data.RequestToken;
import CVS.server.broker.data.orders.AccountData;
import CVS.server.broker.data.orders.AccountValues;
import CVS.server.broker.data.orders.InstrumentFilter;
import CVS.server.broker.data.orders.OptionPositionData;
import CVS.enlt.OrderData;
import CVS.server.broker.data.orders.OrderReference;
import CVS.server.broker.data.orders.OrderReply;
import CVS.server.broker.data.orders.OrderSet;
import CVS.server.broker.data.orders.PositionData;
import CVS.server.broker.data.orders.SessionConfig;
import CVS.server.broker.data.orders.TradingSession;
import CVS.server.broker.OrderRegistry;
import CVS.orderentry.OrderEntryFactory;
import CVS.trading.types.AccountField;
import CVS.trading.types.AccountMode;
import CVS.trading.types.AlgoLeg;
import CVS.trading.types.ExerciseState;
import CVS.trading.types.GroupScope;
import CVS.trading.types.IncomeType;
import CVS.order.OrderStatus;
import CVS.trading.types.PositionAction;
import CVS.trading.types.StatusFlags;
import CVS.trading.types.TradeMode;
import CVS.trading.types.TradingSystem;
import CVS.dom.connection.AccountBalance;
import CVS.orderentry2.AccountGroup;
import CVS.trading.model.AccountInfo;
import CVS.trading.model.AccountKey;
import CVS.trading.model.AccountNote;
import CVS.q.c.r.b.cache.AccountRef;
import CVS.trading.model.AccountView;
import CVS.trading.model.AlgoOrderEntry;
import CVS.trading.model.CloseResult;
import CVS.trading.model.GroupKey;
import CVS.trading.model.MultiLegOrderEntry;
import CVS.trading.model.Note;
import CVS.trading.model.NoteQuery;
import CVS.contract.OptionPosition;
import CVS.trading.model.OrderBook;
import CVS.trading.model.OrderEntry;
import CVS.trading.model.OrderPreview;
import CVS.trading.model.OrderRequest;
import CVS.trading.model.Position;
import CVS.E.tracking.QuoteRequest;
import CVS.trading.model.QuoteResult;
import CVS.trading.model.ReplaceRequest;
import CVS.trading.model.ReplaceResult;
import CVS.trading.model.RequestKey;
import CVS.trading.model.ServerInfo;
import CVS.trading.model.TradingError;
import CVS.trading.model.TradingLimits;
import CVS.quotes.TradingStatus;
import CVS.trading.events.AccountEvent;
import CVS.trading.events.EventContext;
import CVS.order.event.OrderEvent;
import CVS.order.action.OrderUtils;
import CVS.contract.Money;
import CVS.common.Symbol;

import java.util.Currency;
import java.util.Enumeration;

public class OrderService extends ReleasableObject implements InstrumentFilter, TradingApi{

    private SessionListener listener;
    private ObjectList listeners;

    protected TradingSession session;

    /**
     * Maps each AccountKey from the last connect to its raw entry. getOrderBook and
     * refreshOrderBook read it to attach account info.
     */
    ObjectMap entryMap;
    ObjectList paperOrders;
    private ObjectMap groupMap;
    private ObjectList liveOrders;

    ServerInfo currentRequest;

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
        paperOrders.dispose();
        entryMap.clear();
        liveOrders.dispose();
        groupMap.clear();
        super.release();
    }

    /**
     * Empties the caches without disposing them, so connect can refill the same instances.
     */
    private void resetCaches() {
        paperOrders.clear();
        entryMap.clear();
        liveOrders.clear();
        groupMap.clear();
    }

    @Override
    public void connect(ServerInfo request, EventContext event) throws TradingException {
        // The caches are emptied before connecting so a reconnect to another server never mixes in
        // accounts or groups from the previous one. If connect throws, the caches stay empty.
        resetCaches();
        currentRequest = request;
        // Only the group keys below use this mode. PTS counts as paper and every other system as
        // live.
        AccountMode returnM = (request.getTradingSystem() == TradingSystem.PTS) ? AccountMode.PAPER : AccountMode.LIVE;
        session.connect(request, event);
        // Accounts are read only after session.connect has returned. A null list leaves the
        // account cache empty.
        ListView snapshotM = session.getAccountEntries((EventContext) null);
        if (snapshotM != null) {
            for (AccountEntry snapOrder : (Iterable<AccountEntry>) snapshotM) {
                AccountRef orderKey = snapOrder.getAccountRef();
                ServerInfo subKey = snapOrder.getServer();
                String marketName = (subKey != null) ? subKey.getName() : null;
                // The key uses the trading system of the request, not of the entry, and a null
                // server name when the entry has none. getOrderBook finds the cached entry only
                // for a key equal to one built here.
                AccountKey key = new AccountKey(request.getTradingSystem(), orderKey.getTitle(), orderKey.getDescription(), marketName);
                AccountInfo order = new AccountInfo(key, snapOrder.getDisplayName(), snapOrder.getOwner(), snapOrder.getBaseCurrency(), snapOrder.getStatus());
                order.setServer(request);
                paperOrders.add(order);
                entryMap.put(key, snapOrder);
            }
        }

        for (GroupEntry snapAtGroup : (Iterable<GroupEntry>) session.getGroupEntries()) {
            final AccountRef groupKey = snapAtGroup.getAccountRef();
            GroupScope scope = null;
            // Any group type not listed leaves the scope null in the group key.
            switch (snapAtGroup.getGroupType()) {
                case CUSTOM:
                    scope = GroupScope.CUSTOM;
                    break;
                case ENTIRE_BOOK:
                    scope = GroupScope.ENTIRE;
                    break;
                case FIRM:
                    scope = GroupScope.FIRM;
                    break;
                case OFFICE:
                    scope = GroupScope.OFFICE;
                    break;
                case SALES:
                    scope = GroupScope.SALES;
                    break;
            }
            GroupKey groupM = new GroupKey(returnM, scope, request.getTradingSystem(), request.getProperty(ServerInfo.GROUP_PROPERTY), groupKey.getTitle(), snapAtGroup.getGroupId());
            AccountGroup order = new AccountGroup(groupM);
            // A group entry iterates over its member accounts. Members are recorded by key only,
            // built exactly like the account keys above.
            for (AccountEntry snapOrder : (Iterable<AccountEntry>) snapAtGroup) {
                AccountRef orderKey = snapOrder.getAccountRef();
                ServerInfo subKey = snapOrder.getServer();
                String marketName = (subKey != null) ? subKey.getName() : null;
                AccountKey key = new AccountKey(request.getTradingSystem(), orderKey.getTitle(), orderKey.getDescription(), marketName);
                order.addMember(key);
            }
            order.setServer(request);
            order.setAttributes(snapAtGroup.getAttributes());
            liveOrders.add(order);
            // Keyed by the AccountGroup itself rather than by its key.
            groupMap.put(order, snapAtGroup);
        }
    }

    @Override
    public void setTradeMode(TradeMode t) {
        session.setTradeMode(t);
    }

    @Override
    public StatusFlags getSupportedFlags() {
        return session.getSupportedFlags();
    }

    @Override
    public void refreshOrder(String orderId) throws TradingException {
        session.refreshOrder(orderId);
    }
    @Override
    public TradingLimits getLimits() {
        return session.getLimits();
    }

    @Override
    public TradingStatus getTradingStatus() {
        return session.getTradingStatus();
    }

    /**
     * The order echoed by the server is preferred. When the reply carries none, or it cannot be
     * converted, an entry is built from the request with the reply's id, and a reply that was not
     * accepted marks it REJECTED.
     */
    @Override
    public OrderEntry placeOrder(OrderRequest spec, RequestKey key, RequestToken token) {
        OrderReply ref = session.placeOrder(spec, key, token);
        OrderEntry entry = toOrderEntry(ref.getOrder());
        if (entry == null) {
            entry = OrderEntryFactory.create(spec);
            entry.setOrderId(ref.getOrderId());
            if (ref.isAccepted()) {
                entry.setStatus(ref.getStatus());
            } else {
                entry.setStatus(OrderStatus.REJECTED);
            }
        }
        return entry;
    }

    @Override
    public QuoteResult requestQuote(QuoteRequest spec, RequestKey key) throws TradingException {
        return session.requestQuote(spec, key);
    }

    /**
     * Replacing needs the original order. It is looked up by id in the cached order book for the
     * account, and the book is refreshed from the server only when nothing is cached yet. An id
     * not in that book fails with INVALID_ORDER_ID before anything is sent.
     */
    @Override
    public ReplaceResult replaceOrder(ReplaceRequest spec, RequestKey key, RequestToken token) {
        try {
            String reference = spec.getOrderId();
            AccountKey hk = spec.getAccountKey();
            OrderEntry entryToReplace = null;
            OrderSet theOrders = session.getOrderBook(hk, null);
            if (theOrders == null) {
                theOrders = session.refreshOrderBook(hk, null);
            }

            for (OrderData check : (Iterable<OrderData>) theOrders.getOrders()) {
                if (check.getOrderId().equals(reference)) {
                    entryToReplace = toOrderEntry(check);
                    break;
                }
            }
            if (entryToReplace == null) {
                throw new TradingException(ErrorCode.INVALID_ORDER_ID, "Order Not Found", null);
            }
            OrderReply ref = session.replaceOrder(reference, spec, key, token);
            String newId = (ref != null) ? ref.getOrderId() : null;
            if (newId != null) {
                // The new entry merges the original order with the replace request and carries the
                // old id as its cancelled id. The pair is returned marked PENDING_REPLACING and
                // PENDING_CANCEL.
                OrderEntry replac = OrderEntryFactory.create(OrderUtils.toOrderRequest(entryToReplace, spec));
                replac.setOrderId(newId);
                replac.setCancelledOrderId(reference);
                replac.setStatus(OrderStatus.PENDING_REPLACING);
                if (entryToReplace != null) {
                    entryToReplace.setStatus(OrderStatus.PENDING_CANCEL);
                    return new ReplaceResult(entryToReplace, replac);
                }
            }
            // Reached when the server gives no reply or no new order id.
            throw new TradingException(null, "Unknown", null);
        } catch(Throwable t) {
            // TradingException is checked and this method declares no throws, so every failure,
            // including the not-found and unknown cases thrown above, leaves through
            // rethrowUnchecked unwrapped. The throw keyword only tells the compiler the statement
            // ends; the call itself never returns.
            throw rethrowUnchecked(t);
        }
    }

    @Override
    public OrderEntry cancelOrder(AccountRef acctKey, String orderId, RequestKey key, RequestToken token) throws TradingException {
        OrderReply ref = session.cancelOrder(acctKey, orderId, key, token);
        if (ref == null) {
            return null;
        }
        if (ref.getOrder() != null) {
            return toOrderEntry(ref.getOrder());
        } else if (acctKey != null && acctKey.getAccountMode() != null && orderId != null){
            AccountMode acctType = acctKey.getAccountMode();
            return toOrderEntry(OrderRegistry.getInstance().findOrder(acctKey, acctType, orderId));
        }
        return null;
    }

    @Override
    public void submitPosition(Position spec, RequestKey key) throws TradingException {
        // The request key is not forwarded; the session always receives null for it.
        session.submitPosition(toPositionData(spec), null);
    }

    @Override
    public void submitOptionPosition(OptionPosition spec, RequestKey key) throws TradingException {
        session.submitOptionPosition(toOptionPositionData(spec), null);
    }

    /**
     * Returns the accounts cached by the last connect, whatever the event, and is empty before the
     * first connect.
     */
    @Override
    public ListView getAccounts(EventContext event) {
        return paperOrders.toView();
    }

    @Override
    public ListView getAccountGroups(EventContext event) {
        return liveOrders.toView();
    }

    @Override
    public OrderPreview previewOrder(OrderRequest spec) throws TradingException {
        return session.previewOrder(spec);
    }

    @Override
    public CloseResult closePosition(AccountKey hk, Symbol orderToClose) throws TradingException {
        return session.closePosition(hk, orderToClose);
    }

    /**
     * Dispatch on the kind of key. An account key gets its own book plus cached AccountInfo. An
     * ENTIRE group and a null key both get the whole book, with null passed to the session. Other
     * groups pass their key on, and any other key type gives null. A TradingException is printed
     * and becomes null, the same as no data.
     */
    @Override
    public OrderBook getOrderBook(AccountRef accountKey, EventContext event) {
        if (accountKey instanceof AccountKey) {
            try {
                OrderSet order = session.getOrderBook(accountKey, event);
                OrderBook result = toOrderBook((AccountKey) accountKey, order);
                if (result != null) {
                    // Info is attached only for accounts cached by the last connect; otherwise the
                    // book has none.
                    AccountEntry orderRef = (AccountEntry) entryMap.get(accountKey);
                    if (orderRef != null) {
                        result.setAccountInfo(new AccountInfo((AccountKey)accountKey, orderRef.getDisplayName(), orderRef.getOwner(), orderRef.getBaseCurrency(), orderRef.getStatus()));
                    }
                }
                return result;
            } catch (TradingException t) {
                t.printStackTrace();
                return null;
            }
        } else if (accountKey instanceof GroupKey) {
            try {
                GroupKey r = (GroupKey) accountKey;
                if (r.getScope() == GroupScope.ENTIRE) {
                    return toOrderBook(null, session.getOrderBook(null, event));
                }
                return toOrderBook(null, session.getOrderBook(accountKey, event));
            } catch (TradingException t) {
                t.printStackTrace();
                return null;
            }
        } else if (accountKey == null) {
            try {
                return toOrderBook(null, session.getOrderBook(null, event));
            } catch (TradingException t) {
                t.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public OrderBook refreshOrderBook(AccountRef accountKey, EventContext event) throws TradingException {
        // Unlike the other branches and getOrderBook, a failure on the null key propagates as
        // TradingException instead of being printed and turned into null.
        if (accountKey == null) {
            return toOrderBook(null, session.refreshOrderBook(null, event));
        } if (accountKey instanceof AccountKey) {
            try {
                OrderSet order = session.refreshOrderBook(accountKey, event);
                OrderBook result = toOrderBook((AccountKey) accountKey, order);
                if (result != null) {
                    AccountEntry orderRef = (AccountEntry) entryMap.get(accountKey);
                    if (orderRef != null) {
                        result.setAccountInfo(new AccountInfo((AccountKey)accountKey, orderRef.getDisplayName(), orderRef.getOwner(), orderRef.getBaseCurrency(), orderRef.getStatus()));
                    }
                }
                return result;
            } catch (TradingException t) {
                t.printStackTrace();
                return null;
            }
        } else if (accountKey instanceof GroupKey) {
            try {
                GroupKey r = (GroupKey) accountKey;
                if (r.getScope() == GroupScope.ENTIRE) {
                    return toOrderBook(null, session.refreshOrderBook(null, event));
                }
                return toOrderBook(null, session.refreshOrderBook(accountKey, event));
            } catch (TradingException t) {
                t.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public AccountBalance getAccount(AccountRef key) throws TradingException {
        // The key is cast to AccountKey, so any other AccountRef kind fails with
        // ClassCastException.
        AccountData account = session.getAccount(key);
        return toAccountBalance((AccountKey)key, account);
    }

    @Override
    public void modifyOrder(OrderEntry spec) throws TradingException {
        session.modifyOrder(toOrderData(spec));
    }

    @Override
    public double getExchangeRate(AccountKey hk, Currency from, Currency to, double minimumRate) throws TradingException {
        return session.getExchangeRate(hk, from, to, minimumRate);
    }

    @Override
    public ListView getNotes(AccountKey key) {
        ObjectList lookupAtGroup = new ObjectList();
        try {
            // If reading fails, the notes added before the failure are still returned, so an empty
            // or partial list can mean an error.
            for (NoteRecord lookupAtQuery : (Iterable<NoteRecord>) session.getNotes(key)) {
                lookupAtGroup.add(lookupAtQuery);
            }
        } catch (TradingException t) {
            t.printStackTrace();
        }
        return lookupAtGroup.toView();
    }


    @Override
    public ListView findNotes(NoteQuery request) {
        // The query is not applied; every note is returned.
        ObjectList lookupAtGroup = new ObjectList();
        try {
            for (NoteRecord lookupAtQuery : (Iterable<NoteRecord>) session.findNotes(null)) {
                lookupAtGroup.add(lookupAtQuery);
            }
        } catch (TradingException t) {
            t.printStackTrace();
        }
        return lookupAtGroup.toView();
    }

    @Override
    public void deleteAccountNote(AccountNote spec) throws TradingException {
        session.deleteNote(spec.getAccountKey(), spec.getId());
    }

    @Override
    public void deleteNote(Note spec) throws TradingException {
        // A null account key addresses a note not bound to an account.
        session.deleteNote(null, spec.getId());
    }

    @Override
    public void addListener(TradingListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(TradingListener listener) {
        listeners.remove(listener);
    }


    /**
     * Listeners are called in list order. One that throws stops delivery to the rest, and the
     * exception reaches the caller.
     */
    private void fireOrderEvent(OrderEvent event) {
        for (TradingListener listener : (Iterable<TradingListener>) listeners) {
            listener.onOrderEvent(event);
        }
    }

    private void fireError(TradingError error) {
        for (TradingListener listener : (Iterable<TradingListener>) listeners) {
            listener.onError(error);
        }
    }

    private void fireAccountEvent(AccountEvent event) {
        for (TradingListener listener : (Iterable<TradingListener>) listeners) {
            listener.onAccountEvent(event);
        }
    }

    @Override
    public TradingSettings getSettings() {
        return session.getSettings();
    }

    @Override
    public SessionConfig getConfig() {
        return session.getConfig();
    }

    @Override
    public StatusFlags getStatusFlags() {
        return session.getStatusFlags();
    }

    @Override
    public SessionInfo getSession() {
        return session.getSession();
    }

    @Override
    public LocaleInfo getLocale() {
        return session.getLocale();
    }

    @Override
    public TimeZoneInfo getTimeZone() {
        return session.getTimeZone();
    }

    @Override
    public OrderEntry sendOrder(OrderEntry spec, IncomeType income, Object reference, RequestToken token) throws TradingException {
        return toOrderEntry(session.sendOrder(toOrderData(spec), income, reference, token));
    }

    @Override
    public Position sendPosition(Position spec, PositionAction orderType, Object reference) throws TradingException {
        return toPosition((PositionData) session.sendPosition(toPositionData(spec), orderType, reference));
    }

    /**
     * A null set gives null. The key is null for group and whole-book reads, so the balance then
     * carries no account. An order that fails conversion reaches addOrder as null.
     */
    public static OrderBook toOrderBook(AccountKey key, OrderSet order) {
        if (order == null) {
            return null;
        }
        OrderBook result = new OrderBook();
        for (OrderData livePos : (Iterable<OrderData>) order.getOrders()) {
            result.addOrder(toOrderEntry(livePos));
        }
        for (PositionData tradePos : (Iterable<PositionData>) order.getPositions()) {
            result.addPosition(toPosition(tradePos));
        }
        for (OptionPositionData optPos : (Iterable<OptionPositionData>) order.getOptionPositions()) {
            result.addOptionPosition(toOptionPosition(optPos));
        }
        result.setBalance(toAccountBalance(key, order.getAccountData()));
        return result;
    }

    public static OrderEntry toOrderEntry(OrderData item) {
        if (item == null) {
            return null;
        }
        try {
            AccountKey key = null;
            if (item.getAccountKey() instanceof AccountKey) {
                key = item.getAccountKey();
            }
            boolean isAlgo = item.getAlgoLegs().size() > 0;
            int legCount = item.getLegCount();
            // Algo legs decide first. An order with two algo legs and a leg count of 3 becomes an
            // AlgoOrderEntry, so its single-leg fields are copied and its three per-leg values are
            // not. Only without algo legs does a leg count above 1 give a MultiLegOrderEntry.
            OrderEntry result = (isAlgo) ? new AlgoOrderEntry() : (legCount > 1) ? new MultiLegOrderEntry(legCount) : new OrderEntry();
            result.setAccountKey(key);
            result.setOrderId(item.getOrderId());
            result.setReplacingOrderId(item.getReference(OrderReference.REPLACING_ORDER));
            result.setCancelledOrderId(item.getReference(OrderReference.CANCELLED_ORDER));
            result.setEnteredBy(item.getReference(OrderReference.ENTERED_BY));
            result.setClientOrderId(item.getReference(OrderReference.CLIENT_ORDER));
            result.setEntryTime(toMillis(item.getEntryTime()));
            result.setOrderType(item.getOrderType());
            result.setExpirationTime(toMillis(item.getExpirationTime()));
            result.setTimeInForce(item.getTimeInForce());
            result.setRoute(item.getRoute());
            result.setTradingHours(item.getTradingHours());
            result.setDestination(item.getDestination());
            result.setStopPrice(item.getStopPrice());
            result.setTraderId(item.getTraderId());
            result.setPriority(item.getPriority());
            result.setHidden(item.isHidden());
            result.setStrategy(item.getStrategy());
            result.setDisplaySize(item.getDisplaySize());
            result.setMinimumQuantity(item.getMinimumQuantity());
            result.setAllOrNone(item.isAllOrNone());
            // A multi-leg entry gets only per-leg values, and the message, side, quantity and
            // prices of the other branch stay unset.
            if (result instanceof MultiLegOrderEntry) {
                MultiLegOrderEntry mlResult = (MultiLegOrderEntry)result;
                mlResult.setLegCount(legCount);
                for (int i = 0; i<item.getLegCount(); i++) {
                    mlResult.setSymbol(i, item.getLegSymbol(i));
                    mlResult.setLegSide(i, item.getLegSide(i));
                    mlResult.setLegRatio(i, item.getLegRatio(i));
                    mlResult.setLegQuantity(i, item.getLegQuantity(i));
                    mlResult.setLegPrice(i, item.getLegPrice(i));
                    mlResult.setLegPositionEffect(i, item.getLegPositionEffect(i));
                }
            } else {
                result.setMessage(item.getMessage());
                result.setInstrument(item.getIcebergType());
                result.setSide(item.getSide());
                result.setOrderQuantity(item.getOrderQuantity());
                result.setPrice(item.getPrice());
                result.setAuxPrice(item.getAuxPrice());
            }
            if (result instanceof AlgoOrderEntry) {
                AlgoOrderEntry algoR = (AlgoOrderEntry)result;
                for (AlgoLeg leg : (Iterable<AlgoLeg>) item.getAlgoLegs()) {
                    algoR.addLeg(leg);
                }
                algoR.setLocation(item.getLocation());
                algoR.setQuantity(item.getAlgoQuantity());
                algoR.setStartTime(item.getStartTime());
                algoR.setCount(item.getCount());
                algoR.setUrgency(item.getUrgency());
                algoR.setRiskAversion(item.getRiskAversion());
                algoR.setAggression(item.getAggression());
                algoR.setParticipationRate(item.getParticipationRate());
                algoR.setLimitPrice(item.getAlgoLimitPrice());
                algoR.setMaxVolume(item.getMaxVolume());
                algoR.setMinFillSize(item.getMinFillSize());
            }
            return result;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public static OrderData toOrderData(OrderEntry entry) {
        if (entry == null) {
            return null;
        }
        // Every entry that is not a MultiLegOrderEntry becomes a one-leg OrderData.
        int legCount = (entry instanceof MultiLegOrderEntry) ? ((MultiLegOrderEntry)entry).getLegCount() : 1;
        OrderData order = new OrderData(legCount);
        order.setAccountKey(entry.getAccountKey());
        order.setReference(OrderReference.THIS_ORDER, entry.getOrderId());
        order.setReference(OrderReference.REPLACING_ORDER, entry.getReplacingOrderId());
        order.setReference(OrderReference.CANCELLED_ORDER, entry.getCancelledOrderId());
        order.setReference(OrderReference.ENTERED_BY, entry.getEnteredBy());
        order.setReference(OrderReference.CLIENT_ORDER, entry.getClientOrderId());
        // A time of 0 on the entry is sent as no time, and the entry's instrument tags the
        // ExchangeTime.
        order.setEntryTime(toExchangeTime(entry.getInstrument(), entry.getEntryTime()));
        order.setOrderType(entry.getOrderType());
        order.setExpirationTime(toExchangeTime(entry.getInstrument(), entry.getExpirationTime()));
        order.setTimeInForce(entry.getTimeInForce());
        order.setRoute(entry.getRoute());
        order.setTradingHours(entry.getTradingHours());
        order.setDestination(entry.getDestination());
        order.setStopPrice(entry.getStopPrice());
        order.setTraderId(entry.getTraderId());
        order.setPriority(entry.getPriority());
        order.setHidden(entry.isHidden());
        if (entry instanceof MultiLegOrderEntry) {
            MultiLegOrderEntry multilegEntry = (MultiLegOrderEntry)entry;
            order.setCurrentLeg(multilegEntry.getCurrentLeg());
            for (int i=0; i<legCount; i++) {
                order.setLegSymbol(i, multilegEntry.getSymbol(i));
                order.setLegSide(i, multilegEntry.getLegSide(i));
                order.setLegRatio(i, multilegEntry.getLegRatio(i));
                order.setLegQuantity(i, multilegEntry.getLegQuantity(i));
                order.setLegPrice(i, multilegEntry.getLegPrice(i));
                order.setLegPositionEffect(i, multilegEntry.getLegPositionEffect(i));
            }
        } else {
            order.setMessage(entry.getMessage());
            order.setInstrument(entry.getInstrument());
            order.setSide(entry.getSide());
            order.setOrderQuantity(entry.getOrderQuantity());
            order.setPrice(entry.getPrice());
            order.setAuxPrice(entry.getAuxPrice());
        }
        if (entry instanceof AlgoOrderEntry) {
            AlgoOrderEntry algoEntry = (AlgoOrderEntry)entry;
            for (AlgoLeg leg : (Iterable<AlgoLeg>) algoEntry.getLegs()) {
                order.addAlgoLeg(leg);
            }
            order.setLocation(algoEntry.getLocation());
            order.setAlgoQuantity(algoEntry.getQuantity());
            order.setStartTime(algoEntry.getStartTime());
            order.setCount(algoEntry.getCount());
            order.setUrgency(algoEntry.getUrgency());
            order.setRiskAversion(algoEntry.getRiskAversion());
            order.setAggression(algoEntry.getAggression());
            order.setParticipationRate(algoEntry.getParticipationRate());
            order.setAlgoLimitPrice(algoEntry.getLimitPrice());
            order.setMaxVolume(algoEntry.getMaxVolume());
            order.setMinFillSize(algoEntry.getMinFillSize());
        }
        order.setOrderTag(entry.getOrderTag());
        order.setRoutingHint(entry.getRoutingHint());
        order.setInstructions(entry.getInstructions());
        // setMarket reads back from the built order, so it has to stay after the fields above are
        // filled.
        order.setMarket(OrderUtils.getMarket(order.getIcebergType()));
        return order;
    }


    public static Position toPosition(PositionData position) {
        Position result = new Position();
        result.setPositionId(position.getPositionId());
        result.setAccountKey(position.getAccountKey());
        result.setDescription(position.getDescription());
        result.setOpenQuantity(position.getOpenQuantity());
        result.setClosedQuantity(position.getClosedQuantity());
        result.setSide(position.getSide());
        result.setAveragePrice(position.getAveragePrice());
        result.setMarketValue(position.getMarketValue());
        result.setSymbol(position.getSymbol());
        result.setPositionType(position.getPositionType());
        result.setCostBasis(position.getCostBasis());
        result.setStatus(position.getStatus2());
        result.setOpenTime(toMillis(position.getInstrumentRef()));
        result.setCloseTime(toMillis(position.getCloseTime()));
        result.setRealizedProfit(position.getRealizedProfit());
        result.setUnrealizedProfit(position.getUnrealizedProfit());
        // Exercised wins over offset when both flags are set.
        result.setExerciseState((position.isExercised()) ? ExerciseState.EXERCISED : (position.isOffset()) ? ExerciseState.OFFSETTED_AGAINST : ExerciseState.NONE);
        result.setCommission(position.getCommission());
        result.setMultiplier(position.getMultiplier());
        result.setShortSale(Boolean.valueOf(position.isShortSale()));
        result.setSettlementCurrency(position.getSettlementCurrency());
        result.setNote(position.getNote());
        return result;
    }

    public static PositionData toPositionData(Position position) {
        PositionData result = new PositionData();
        result.setPositionId(position.getPositionId());
        result.setAccountKey(position.getAccountKey());
        result.setDescription(position.getDescription());
        result.setOpenQuantity(position.getOpenQuantity());
        result.setClosedQuantity(position.getClosedQuantity());
        result.setSide(position.getSide());
        result.setAveragePrice(position.getAveragePrice());
        result.setMarketValue(position.getMarketValue());
        result.setSymbol(position.getSymbol());
        // The market is derived from the symbol just set, so this line has to follow setSymbol.
        result.setMarket(OrderUtils.getMarket(result.getSymbol()));
        result.setPositionType(position.getPositionType());
        result.setCostBasis(position.getCostBasis());
        result.setStatus(position.getStatus());
        result.setOpenTime(toExchangeTime(position.getSymbol(), position.getOpenTime()));
        result.setCloseTime(toExchangeTime(position.getSymbol(), position.getCloseTime()));
        result.setRealizedProfit(position.getRealizedProfit());
        result.setUnrealizedProfit(position.getUnrealizedProfit());
        // Only the flag matching the exercise state is set, and NONE leaves both at their
        // defaults. A position read with both exercised and offset set comes back from toPosition
        // as EXERCISED, so it is written here with only the exercised flag.
        if (position.getExerciseState() == ExerciseState.EXERCISED) {
            result.setExercised(true);
        }
        if (position.getExerciseState() == ExerciseState.OFFSETTED_AGAINST) {
            result.setOffset(true);
        }
        result.setCommission(position.getCommission());
        result.setMultiplier(position.getMultiplier());
        result.setShortSale(position.getShortSale());
        result.setSettlementCurrency(position.getSettlementCurrency());
        result.setNote(position.getNote());
        return result;
    }

    public static OptionPosition toOptionPosition(OptionPositionData position) {
        OptionPosition result = new OptionPosition();
        result.setAccountKey(position.getAccountKey());
        result.setPositionId(position.getPositionId());
        result.setPositionType(position.getPositionType());
        result.setSide(position.getSide());
        result.setMarketValue(position.getMarketValue());
        result.setSymbol(position.getSymbol());
        result.setCostBasis(position.getCostBasis());
        result.setCloseTime(toMillis(position.getCloseTime()));
        result.setExerciseState((position.isExercised()) ? ExerciseState.EXERCISED : (position.isOffset()) ? ExerciseState.OFFSETTED_AGAINST : ExerciseState.NONE);
        result.setNote(position.getNote());
        return result;
    }

    public static OptionPositionData toOptionPositionData(OptionPosition position) {
        OptionPositionData result = new OptionPositionData();
        result.setAccountKey(position.getAccountKey());
        result.setPositionId(position.getPositionId());
        result.setPositionType(position.getPositionType());
        result.setSide(position.getSide());
        result.setMarketValue(position.getMarketValue());
        result.setSymbol(position.getSymbol());
        // Derived from the symbol just set, so it has to follow setSymbol.
        result.setMarket(OrderUtils.getMarket(result.getSymbol()));
        result.setCostBasis(position.getCostBasis());
        result.setCloseTime(toExchangeTime(position.getSymbol(), position.getCloseTime()));
        if (position.getExerciseState() == ExerciseState.EXERCISED) {
            result.setExercised(true);
        }
        if (position.getExerciseState() == ExerciseState.OFFSETTED_AGAINST) {
            result.setOffset(true);
        }
        result.setNote(position.getNote());
        return result;
    }

    /**
     * Amounts come out in the account's currency code, and Currency.getInstance throws
     * IllegalArgumentException for a code it does not know. Every AccountField gets an entry, and
     * a field with no Money is stored as NaN, so a missing value and a zero amount stay distinct.
     */
    public static AccountBalance toAccountBalance(AccountKey key, AccountData acct) {
        AccountValues strAcct = acct.isReady();
        Currency c = Currency.getInstance(strAcct.getListener().getCurrencyCode());
        AccountBalance result = new AccountBalance(c);
        result.setAccount(key);
        for (AccountField field : AccountField.values()) {
            Money money = strAcct.getValue(field);
            result.putAmount(field, (money != null) ? money.getAmount() : Double.NaN);
        }
        return result;
    }

    /**
     * Only fields present in the balance are written, all in the balance's currency. Without an
     * account key the data is built with no account and no registry lookup.
     */
    public static AccountData toAccountData(AccountBalance acct) {
        AccountKey key = acct.getAccount();
        AccountData result = null;
        if (key != null) {
            result = new AccountData(key.getAccount());
            result.setAccountKey(OrderRegistry.getInstance().getAccountForRef(key));
        } else {
            result = new AccountData(null);
        }
        AccountValues strAcct = result.isReady();
        Enumeration en = acct.getAmountKeys();
        while (en.hasMoreElements()) {
            AccountField field = (AccountField)en.nextElement();
            double amount = acct.getAmount(field);
            strAcct.setValue(field, new Money(Money.fromJavaCurrency(acct.getCurrency()), amount));
        }

        return result;
    }

    /**
     * Null for a null entry or for a reference that is not an AccountKey.
     */
    public static AccountKey toAccountKey(AccountEntry item) {
        if (item == null) {
            return null;
        }
        AccountRef key = item.getAccountRef();
        if (key instanceof AccountKey) {
            return (AccountKey)key;
        }
        return null;
    }

    public static AccountView toAccountView(AccountEntry content, AccountMode returnM) {
        try {
            // The group check comes first because a group entry is also an AccountEntry and needs
            // its own snapshot. A null entry fails this check and is handled just after.
            if (content instanceof GroupEntry) {
                GroupEntry snap = (GroupEntry)content;
                return snap.buildSnapshot(returnM);
            } else if (content == null) {
                return null;
            }
            AccountRef k = content.getAccountRef();
            // Unlike connect, the trading system here comes from the entry's own reference.
            TradingSystem acct = k.getAccount();
            ServerInfo subKey = content.getServer();
            String marketName = (subKey != null) ? subKey.getName() : null;
            AccountKey hk = new AccountKey(acct, k.getTitle(), k.getDescription(), marketName);
            return new AccountInfo(hk, content.getDisplayName(), content.getOwner(), content.getBaseCurrency(), content.getStatus());
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * A missing time gives 0, which toExchangeTime turns back into null.
     */
    public static long toMillis(ExchangeTime time) {
        if (time == null) {
            return 0;
        }
        return time.getMillis();
    }


    public static ExchangeTime toExchangeTime(Symbol acct, long when) {
        // Zero means no time. toMillis maps a missing ExchangeTime to 0, and this maps 0 back to
        // null. A real time of exactly 0 ms therefore cannot pass through in either direction.
        if (when == 0) {
            return null;
        }
        ExchangeTime result = new ExchangeTime(acct);
        result.setMillis(when);
        return result;
    }

    public static NoteRecord toNoteRecord(Note modify) {
        NoteRecord nc = new NoteRecord();
        nc.setTitle(modify.getTitle());
        nc.setId(modify.getId());
        nc.setText(modify.getText());
        nc.setTime(modify.getTime());
        return nc;
    }

    public static NoteRecord toAccountNoteRecord(AccountNote modify) {
        NoteRecord nc = new NoteRecord();
        nc.setTitle(modify.getTitle());
        nc.setId(modify.getId());
        nc.setText(modify.getText());
        nc.setTime(modify.getTime());
        nc.setAccountKey(modify.getAccountKey());
        return nc;
    }


    @Override
    public ServerInfo getRequestPath() {
        return session.getRequestPath();
    }


    @Override
    public boolean accepts(Symbol account) {
        // A session that is not an InstrumentFilter rejects every symbol.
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

}
