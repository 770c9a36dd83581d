/*
 * Adapts a SessionBackend to the TradingSession and InstrumentFilter interfaces. Most calls pass
 * straight through, and OrderConverter translates between the backend types (Order, OrderRecord,
 * OrderDraft2, OrderRegistry, CashBalance) and the CVSOrder-based types callers use. The
 * constructor registers one SessionEventForwarder, built with this wrapper, on the backend; the
 * package-private notify methods fan each event out to the listeners held in handlers. release
 * unregisters that forwarder and releases the handler list. List methods build a new ObjectList on
 * each call and return its view, so each result holds the elements converted at call time.
 */
package CVS.r.api;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.OrderActionInfo;
import CVS.dom.connection.AccountStatusCache;
import CVS.dom.connection.BaseOrder;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.InstrumentFilter;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderCache;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.Portfolio;
import CVS.dom.connection.TradingSession;
import CVS.quotes.DataSetAccess;
import CVS.quotes.MdpService;
import CVS.quotes.UserLocation;
import CVS.quotes.ServiceLocator;
import CVS.dom.DomDataSource;
import CVS.order.event.OrderEvent;
import CVS.order.event.ProgressListener;
import CVS.order.event.StatusHolder;
import CVS.trading.inject.ui.InjectOptions;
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
import CVS.r.order.OrderDraft2;
import CVS.r.order.OrderGroup;
import CVS.r.order.OrderMessage;
import CVS.r.order.OrderRecord;
import CVS.r.order.OrderRef;
import CVS.r.order.OrderRegistry;
import CVS.r.order.Quote;
import CVS.r.order.ReplacementTicket;
import CVS.r.order.Security;
import CVS.r.order.ValuePair;
import CVS.order.CareAction;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.ReportAction;
import CVS.order.TradingMode;

import java.util.Currency;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class SessionWrapper extends LifecycleObject implements InstrumentFilter, TradingSession {

	/**
	 * This is the backend every call is forwarded to; this class does not reassign it after
	 * construction.
	 */
	protected SessionBackend delegate;
    /**
     * The single forwarder registered on delegate; release must pass this same instance to
     * removeListener to unregister it.
     */
    private SessionEventForwarder listener;
    /**
     * Holds the listeners added through addListener, which the notify methods iterate.
     */
    private ObjectList handlers;

	public SessionWrapper(SessionBackend delegate) {
		this.delegate = delegate;
		listener = new SessionEventForwarder(this);
		handlers = new ObjectList();
		// Registration happens in the constructor, so an event can arrive before any handler is
		// added; such an event loops over an empty list and is dropped.
		delegate.addListener(listener);
	}
	
	@Override
	public void release() {
		// This guard makes a second release a no-op, rather than removing the forwarder and
		// releasing handlers twice.
		if( isReleased2() ) {
			return;
		}
		// The forwarder is unregistered first, so no further backend event reaches the notify
		// loops while handlers is being released.
		delegate.removeListener(listener);
		handlers.release();
		super.release();
	}
	
	@Override
	public void connect(AccountSettings account, ProgressListener listener) throws SessionException {
		delegate.login(account, listener);
	}

	@Override
	public void disconnect(DisconnectReason reason) {
		delegate.disconnect(reason);
	}	
	
	@Override
	public ConnectionState getCurrentState() {
		return delegate.getState();
	}

	@Override
	public void selectAccount(String account) throws SessionException {
		delegate.connect(account);
	}
	
	@Override
	public AdapterFeatures getFeatures() {
		return delegate.getFeatures();
	}
	
	@Override
	public DisplayFeatures getDisplayFeatures() {
		return delegate.getDisplayFeatures();
	}

    @Override
    public void addListener(SessionEventListener handler) {
    	handlers.add(handler);
    }
    
    @Override
    public void removeListener(SessionEventListener handler) {
    	// Removal is by identity, so a listener that is equal to, but not the same object as, a
    	// registered one stays registered.
    	handlers.removeIdentity(handler);
    }

	/**
	 * Each handler's onEvent runs in turn on the calling thread, and an exception thrown by one
	 * handler stops delivery to the handlers after it. notifyError and notifyStatus below behave
	 * the same way.
	 */
	void notifyEvent(OrderEvent event) {
		for(Iterator<SessionEventListener> handler = handlers.iterator(); handler.hasNext(); ) {
			handler.next().onEvent(event);
		}
	}
	
	void notifyError(AccountDescriptor report) {
		for(Iterator<SessionEventListener> handler = handlers.iterator(); handler.hasNext(); ) {
			handler.next().onError(report);
		}
	}
	
	void notifyStatus(StatusHolder status) {
		for(Iterator<SessionEventListener> handler = handlers.iterator(); handler.hasNext(); ) {
			handler.next().onStatus(status);
		}
	}
	
	@Override
	public double convert(Security security, Currency from, Currency to, double price) throws SessionException {
		return delegate.convert(security, from, to, price);
	}	
	
	@Override
	public Quote getQuote(MultiLegOrder pricing) throws SessionException {
		return delegate.getQuote(pricing);
	}

	@Override
	public CashAmount getCashAmount(Security security, Contract contract) throws SessionException {
		return delegate.getCashAmount(security, contract);
	}

	@Override
	public SessionApi getApi() {
		return delegate.getApi();
	}

	@Override
	public Portfolio getPortfolio() {
		return delegate.getPortfolio();
	}

	@Override
	public ConnectionState getConnectionState() {
		return delegate.getConnectionState();
	}

	@Override
	public DataSetAccess getDataSetAccess() {
		return delegate.getDataSetAccess();
	}

	@Override
	public MdpService getMdpService() {
		return delegate.getMdpService();
	}

	@Override
	public DomDataSource getDomDataSource() {
		return delegate.getDomDataSource();
	}

	public ObjectListView fetchOrders(ProgressListener listener) {
		return delegate.getOrders(listener);
	}
	
	public ObjectListView fetchCompleted(ProgressListener listener) {
		return delegate.getCompletedOrders(listener);
	}
	
	/**
	 * Each backend element is cast to OrderRef and replaced by its toLegacyOrder result in a new
	 * list, so later backend changes are not reflected; an empty backend list yields an empty
	 * view.
	 */
	@Override
	public ObjectListView loadOrders(ProgressListener listener) {
		ObjectList orders = new ObjectList();
		for(Iterator iter = fetchOrders(listener).iterator(); iter.hasNext(); ) {
			OrderRef order = (OrderRef) iter.next();
			orders.add(order.toLegacyOrder());
		}
		return orders.getView();
	}
	
	@Override
	public ObjectListView getOrderList( ) {
		ObjectList subs = new ObjectList();
		// A null progress listener is passed, so this load reports no progress; each element is
		// cast to AccountSubscription and added as its toLegacyForm.
		for(Iterator iter = fetchCompleted(null).iterator(); iter.hasNext(); ) {
			AccountSubscription sub = (AccountSubscription) iter.next();
			subs.add(sub.toLegacyForm());
		}
		return subs.getView();
	}
	
	@Override
	public BaseOrder createOrder(MultiLegOrder pricing, LabeledQuote quote, OrderActionInfo action) {
		// The backend Order is converted to a CVSOrder and wrapped without a tag, whereas
		// createOrderFromMessage stores the tag in the BaseOrder.
		CVSOrder order = OrderConverter.toCvsOrder(delegate.createOrder(pricing, quote, action));
		return new BaseOrder(order);
	}

	@Override
	public  BaseOrder createOrderFromMessage(MessageView contract, String tag, LabeledQuote quote, OrderActionInfo action) throws SessionException {
		Order order = delegate.createOrderFor(contract, tag, quote, action);
		return new BaseOrder(tag, OrderConverter.toCvsOrder(order));
	}

	@Override
	public BaseOrder createOrderByName(String tag, MultiLegOrder pricing, 
			LabeledQuote quote, OrderActionInfo action) {
		ReplacementTicket ticket = null;
		// A ReplacementTicket is used as given. Any other pricing gets a template order looked up
		// from its contract, the contract's trading mode and the tag, and the tag becomes the
		// ticket's order id. When getPricing() returns null, both the contract and the mode passed
		// to the lookup are null.
		if( pricing instanceof ReplacementTicket ) {
			ticket = (ReplacementTicket) pricing;
		} else {
			MessageView contract = pricing.getPricing();
			TradingMode order = contract != null ? contract.getOrder() : null;
			CVSOrder template = OrderEntryAPI.getInstance().getOrderEntry(contract, order, tag);
			ticket = new ReplacementTicket(pricing, template);
			ticket.setOrderId(tag);
		}
		
		ValuePair values = delegate.createValuePair(ticket, quote, action);
		// Only the second element of the returned pair is converted and returned.
		CVSOrder order = OrderConverter.toCvsOrder(values.getSecond());
		return new BaseOrder(order);
	}

	@Override
	public AccountStatusCache getAccountStatus(MessageView contract) throws SessionException {
		CashBalance balance = delegate.getCashBalance(contract);
		return OrderConverter.toAccountStatus(balance);
	}

	@Override
	public OrderCache refreshOrderCache(MessageView contract, ProgressListener listener) throws SessionException {
		OrderRegistry registry = delegate.refreshRegistry(contract, listener);
		return toOrderCache(registry);
	}

	@Override
	public OrderCache getOrderCache(MessageView alias, ProgressListener listener) throws SessionException {
		OrderRegistry registry = delegate.loadRegistry(alias, listener);
		return toOrderCache(registry);
	}

	/**
	 * Builds an OrderCache from a registry. When the registry has a session reference, its
	 * security description, client order id, venue, comment and reason form the cache's
	 * AccountDescription; otherwise the cache is built without one. Orders, items and extras are
	 * then added in that order, as CVSOrders, positions from FilledOrders and OpenOrder position
	 * items, and the base-currency balance becomes the account status. For example, a registry
	 * with 2 orders, 1 item and no extras yields a cache holding 2 orders and 1 item position.
	 */
	private static OrderCache toOrderCache(OrderRegistry registry) {
		OrderCache legacy = null;
		OrderRef key = registry.getSession();
		if( key != null ) {
			MessageView alias = key.getSecurity();
			AccountDescription detail = new AccountDescription(alias.getDescription(), key.getClientOrderId(), key
					.getVenue(), key.getComment(), key.getReason());
			legacy = new OrderCache(detail);
		} else {
			legacy = new OrderCache();
		}
		for(Enumeration e = registry.getOrders(); e.hasMoreElements(); ) {
			Order source = (Order) e.nextElement();
			legacy.addOrder(OrderConverter.toCvsOrder(source));
		}
		for(Enumeration e = registry.getItems(); e.hasMoreElements(); ) {
			OrderRecord item = (OrderRecord) e.nextElement();
			legacy.addPositionFromItem(OrderConverter.toFilledOrder(item));
		}
		for(Enumeration e = registry.getExtras(); e.hasMoreElements(); ) {
			OrderDraft2 extra = (OrderDraft2) e.nextElement();
			legacy.addPositionItem(OrderConverter.toOpenOrder(extra));
		}
		CashBalance balance = registry.getBaseCurrency();
		legacy.setAccountStatus(OrderConverter.toAccountStatus(balance));
		return legacy;
	}
	
	@Override
	public ObjectListView getHoldings(Security security) {
		ObjectList legacy = new ObjectList();
		// Each OrderMessage the backend returns for this security is converted by
		// OrderConverter.toMessage into a new list.
		ObjectListView messages = delegate.getMessages(security);
		for(Iterator iter = messages.iterator(); iter.hasNext(); ) {
			OrderMessage source = (OrderMessage) iter.next();
			legacy.add(OrderConverter.toMessage(source));
		}
		return legacy.getView();
	}
	
	@Override
	public void setTag(Security security, String message) throws SessionException {
		// The text is wrapped in a new OrderMessage and handed to addMessage; any failure surfaces
		// as that call's SessionException.
		OrderMessage item = new OrderMessage(); 
		item.setMessage(message);
		delegate.addMessage(item);
	}

	@Override
	public ObjectListView getWorkingOrders(Security security) {
		ObjectList list = new ObjectList();
		// The backend is queried with a null key, and each returned element is cast to
		// ExecutionReport and converted to a message.
		ObjectListView reports = delegate.getFirmOrders((FirmProviderKey)null);
		for(Iterator iter = reports.iterator(); iter.hasNext(); ) {
			ExecutionReport base = (ExecutionReport) iter.next();
			list.add(OrderConverter.toMessage(base));
		}
		return list.getView();
	}
	
	@Override
	public void removeTag(Security security, String message) throws SessionException {
		// The text becomes the label of a new ExecutionReport passed to addExecution.
		ExecutionReport item = new ExecutionReport();
		item.setLabel(message);
		delegate.addExecution(item);
	}

	@Override
	public void submitOrder(CVSOrder order) throws SessionException {
		// The CVSOrder is converted to the backend Order type before placement, so the backend
		// only ever sees the converted copy.
		Order converted = OrderConverter.toOrder(order);
		delegate.placeOrder(converted);
	}

	@Override
	public CVSOrder applyAction(CVSOrder order, CareAction action, Object secondValue, OrderActionInfo info) throws SessionException {
		Order converted = OrderConverter.toOrder(order);
		// The result is converted from the order the backend returns, not from converted, so the
		// backend's amendment must come back through its return value.
		Order modified = delegate.applyAction(converted, action, secondValue, info);
		return OrderConverter.toCvsOrder(modified);
	}
	
	@Override
	public OrderEntry applyReport(OrderEntry item, ReportAction action, Object secondValue) throws SessionException {
		// The cast requires item to be a FilledOrder; any other OrderEntry, such as an OpenOrder,
		// throws ClassCastException here, whereas populateChart accepts both kinds.
		OrderRecord converted = OrderConverter.toRecord((FilledOrder) item);
		OrderRecord report = delegate.applyReport(converted, action, secondValue);
		return OrderConverter.toFilledOrder(report);
	}
	
	@Override
	public AccountSettings getAccountSettings() {
		return delegate.getAccountSettings();
	}
	
	@Override
	public Blotter buildBlotter(OrderGroup orders, LabeledQuote quote) throws SessionException {
		return delegate.buildBlotter(orders, quote);
	}
	
	@Override
	public Object resolveSetting(AccountSettings settings, Object key, boolean flag) {
		return null;
	}

	@Override
	public void setOption(String name, InjectOptions options) {
	}

	@Override
	public boolean accepts(Contract contract) {
		// The check is delegated only when the backend also implements InstrumentFilter; otherwise
		// every contract is refused.
		if (delegate instanceof InstrumentFilter) {
			return ((InstrumentFilter) delegate).accepts(contract);
		}
		else {
			return false;
		}
	}

	@Override
	public ObjectListView getOrdersFor (MessageView contract, boolean state) {
		return null;
	}

	@Override
	public void populateChart(OrderEntry item, Vector values) throws SessionException {
		// The label combines the current user location with the account's username property. A
		// FilledOrder is then sent to the backend as an OrderRecord and an OpenOrder as an
		// OrderDraft2; any other OrderEntry results in no backend call.
		UserLocation monitor = ServiceLocator.getInstance().getSessionState().getLocation();
		String account = getAccountSettings().findProperty(AccountSettings.usernameKey);
		LabeledQuote label = new LabeledQuote(account, monitor);
		if (item instanceof FilledOrder) {
			FilledOrder source = (FilledOrder) item;
			OrderRecord converted = OrderConverter.toRecord(source);
			delegate.updateRecord(converted, label);
		} else if (item instanceof OpenOrder) {
			OpenOrder source = (OpenOrder) item;
			OrderDraft2 converted = OrderConverter.toDraft(source);
			delegate.updateDraft(converted, label);
		}
	}
}
