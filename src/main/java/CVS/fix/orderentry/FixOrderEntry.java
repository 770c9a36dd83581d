package CVS.fix.orderentry;

import app.reject.Dispatcher;
import app.reject.Listener;
import app.reject.RejectReason;
import app.reject.Rejection;
import CVS.codec.EventDispatcher;
import CVS.codec.OrderFactory;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.dom.DomDataSource;
import CVS.dom.connection.AccountStatusCache;
import CVS.dom.connection.BaseOrder;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.ContingentOrderInfo;
import CVS.dom.connection.OrderCache;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.dom.connection.Portfolio;
import CVS.dom.connection.TradingSession;
import CVS.fix.codes.FixDateParser;
import CVS.fix.codes.FixLogger;
import CVS.fix.codes.FixMessageBase;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.FixVersion;
import CVS.fix.codes.HandlInst;
import CVS.fix.codes.MsgType;
import CVS.fix.codes.SequenceCounter;
import CVS.order.AccountField;
import CVS.order.CareAction;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.ExecutionMode;
import CVS.order.FeedSource;
import CVS.order.MinimumType;
import CVS.order.OrderType;
import CVS.order.ReportAction;
import CVS.order.ServerEventType;
import CVS.order.TradeableStatus;
import CVS.order.TimeInForce;
import CVS.order.event.OrderEvent;
import CVS.order.event.ProgressListener;
import CVS.order.text.OeDefaults;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.OrderActionInfo;
import CVS.orderentry3.DoubleSeries;
import CVS.quotes.DataSetAccess;
import CVS.quotes.MdpService;
import CVS.quotes.UdsRequest;
import CVS.r.api.ControlState;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionApi;
import CVS.r.api.SessionCallback;
import CVS.r.api.SessionEventListener;
import CVS.r.api.SessionException;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.r.order.AdapterFeatures;
import CVS.r.order.Blotter;
import CVS.r.order.CashAmount;
import CVS.r.order.DisplayFeatures;
import CVS.r.order.LabeledQuote;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderGroup;
import CVS.r.order.OrderLeg;
import CVS.r.order.Quote;
import CVS.r.order.Security;
import CVS.trading.inject.ui.InjectOptions;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;
import lombok.SneakyThrows;
import zennevio.UdsResolver;
import zennevio.UdsResponse;
import zennevio.UdsUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The FIX order-entry session with a provider's order-entry server (paper trading, the FIX
 * providers; RthOrderEntryApi builds the RTH session on it). It logs in over a FixReceptionist,
 * loads the user's accounts, their orders, fills and balances, places, replaces and cancels orders,
 * and passes on what the server reports by itself to its listeners: ORDER_ADDED and ORDER_UPDATED
 * with the CVSOrder, FILL_ADDED with the FixFill, ACCOUNT_BALANCE_UPDATED with the
 * AccountStatusCache, and the connection updates.
 * <p>
 * The server answers a request whose answer comes in several messages with a count first: the
 * order status of an account (UAF: UOR, then that many restated execution reports), its fills (AD:
 * AQ, then that many trade capture reports).
 */
public class FixOrderEntry implements TradingSession, SessionApi, Dispatcher, UdsResolver {

	/** How long a request waits for the server's answer. */
	static final long RESPONSE_TIMEOUT = 30000L;

	/** The balance fields of an account data report, and the account fields they fill. */
	private static final Object[][] BALANCE_FIELDS = {
		{ FixTag.CVS_TAG_START_OF_DAY_NET_LIQUIDATION, AccountField.SOD_ENDING_BALANCE },
		{ FixTag.TAG_REALIZED_PAND_L, AccountField.GROSS_FUTURES_PROFIT_LOSS },
		{ FixTag.TAG_TOTAL_ENDING_CASH_BALANCE, AccountField.MTM_ENDING_BALANCE },
		{ FixTag.TAG_OPEN_TRADE_EQUITY, AccountField.MTM_TOTAL_OPEN_TRADE_EQUITY },
		{ FixTag.TAG_TOTAL_ACCOUNT_VALUE, AccountField.MTM_TOTAL_ACCOUNT_EQUITY },
		{ FixTag.TAG_TOTAL_ACCOUNT_VALUE, AccountField.NET_LIQUIDATION_VALUE },
		{ FixTag.TAG_PURCHASING_POWER, AccountField.PURCHASING_POWER },
		{ FixTag.TAG_INITIAL_MARGIN_REQS, AccountField.CURRENT_INITIAL_MARGIN },
		{ FixTag.TAG_MAINTENANCE_MARGIN_REQS, AccountField.CURRENT_MAINTENANCE_MARGIN },
		{ FixTag.CVS_TAG_INITIAL_MARGIN_INCL_ORDERS, AccountField.CURRENT_INITIAL_MARGIN_INCL_ORDERS },
		{ FixTag.CVS_TAG_MAINTENANCE_MARGIN_INCL_ORDERS, AccountField.CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS },
	};

	/** The handling instructions (HandlInst) of the orders and the execution modes they stand for. */
	private static final Object[][] HANDLING = {
		{ HandlInst.HANDL_INST_PRIVATE, ExecutionMode.AUTOMATED_EXECUTION_NO_INTERVENTION },
		{ HandlInst.HANDL_INST_PUBLIC, ExecutionMode.AUTOMATED_EXECUTION_INTERVENTION_ALLOWED },
		{ HandlInst.HANDL_INST_MANUAL, ExecutionMode.MANUAL_ORDER },
	};

	protected final FeedSource feed;

	/** The settings of the login in progress or done; null while logged out. */
	protected AccountSettings session;

	/** The FIX connection of the session. */
	protected FixReceptionist connection;

	/** Numbers the outgoing messages of the session. */
	protected SequenceCounter messageFactory = new SequenceCounter();

	private AccountSettings accountSettings;
	private FixLogger logger;
	private final EventDispatcher dispatcher;
	private final AdapterFeatures features = new AdapterFeatures();
	private final DisplayFeatures displayFeatures = new DisplayFeatures();
	/** The accounts (pool), fills (orderObjects, fillsById) and orders (ordersById) of the session. */
	private final SessionCaches caches = new SessionCaches(this);
	/**
	 * Held for each exchange with the server and while the caches change.
	 */
	private final Object lock = new Object();
	/**
	 * Held for an order's exchange and while a reported message is handled, so an answer is
	 * handled before the reports the server sends after it; the listeners are told holding this one
	 * alone (they wait on the account caches, whose fetches wait on the lock).
	 */
	private final Object reports = new Object();
	private int requestCount;

	public FixOrderEntry(FeedSource feed) {
		this.feed = feed;
		this.dispatcher = new EventDispatcher(OeDefaults.BuySellCodec.encodeProvider(feed) + " FIX session");
		for (OrderType type : new OrderType[] { OrderType.MKT, OrderType.LIMIT, OrderType.STOP, OrderType.STWL }) {
			features.addDefaultOrderType(type);
			features.addOverrideOrderType(type);
			features.addFuturesOrderType(type);
			features.addOptionOrderType(type);
		}
		for (TimeInForce tif : new TimeInForce[] { TimeInForce.DAY, TimeInForce.GTC }) {
			features.addDefaultLifetime(tif);
			features.addMarketLifetime(tif);
			features.addLimitLifetime(tif);
		}
		features.setAccountBalanceFields(MarginRequestHelper.buildMarginFieldList(feed));
	}

	// ///////////// LOGIN AND LOGOUT ////////////////////

	@Override
	public void connect(AccountSettings settings, ProgressListener listener) throws SessionException {
		submit(settings, listener);
	}

	/**
	 * Login: opens the connection, logs on with the login's user and password, loads the accounts
	 * and starts handling what the server reports.
	 */
	@SneakyThrows
	public void submit(AccountSettings settings, ProgressListener listener) {
		if (getConnectionState() == ConnectionState.CONNECTED) {
			return;
		}
		accountSettings = settings;
		session = settings;
		caches.clear();
		logger = new FixLogger(settings);
		connection = new FixReceptionist(dispatcher, logger, feed, this);
		connection.setConnectionState(ConnectionState.CONNECTING);
		establishConnection(listener);
		try {
			logon();
			loadAccounts();
		} catch (IOException e) {
			cleanupFailedLogin();
			throw e;
		}
		connection.setConnectionState(ConnectionState.CONNECTED);
		new MessagePump(connection).start();
		dispatcher.fireConnectionStatusUpdated(new AccountDescriptor(ConnectionState.CONNECTED, null, settings));
	}

	/**
	 * Opens the connection to the order-entry server of the settings (SSL when they ask for it).
	 */
	protected void establishConnection(ProgressListener listener) throws SessionException {
		InetSocketAddress address = MarginRequestHelper.buildSocketAddress(session, feed, false);
		try {
			if (address.isUnresolved()) {
				throw new IOException("unknown host " + address.getHostString());
			}
			if (session.getBoolean(AccountSettings.useSslKey)) {
				connection.connectSsl(address.getAddress(), address.getPort());
			} else {
				connection.connect(address.getAddress(), address.getPort());
			}
		} catch (IOException e) {
			cleanupFailedLogin();
			throw new SessionException(ErrorCode.ACCESS_DENIED, "Cannot contact the Order Entry server: " + e.getMessage());
		}
	}

	private void logon() throws IOException, SessionException {
		FixMessageBase logon = newMessage(MsgType.LOGON);
		logon.setField(FixTag.TAG_ENCRYPT_METHOD, "0");
		logon.setField(FixTag.TAG_HEARTBT_INT, "30");
		// after the browser sign-in: "KC" and its access token, as the admin session logs in
		CVS.auth2.JwtToken token = session.getKcProvider();
		logon.setField(FixTag.TAG_USERNAME, token != null ? "KC" : session.getUserName());
		logon.setField(FixTag.TAG_RAW_DATA, token != null ? token.getAccessToken() : session.getPassword());
		MarginRequestHelper.addClientTags(logon, session, connection.getLocalAddress());
		connection.loggingIn = true;
		connection.setDisableDisconnectNotify(true);
		FixResponse answer;
		try {
			synchronized (lock) {
				answer = connection.sendAndWait(logon, RESPONSE_TIMEOUT);
			}
		} finally {
			connection.loggingIn = false;
			connection.setDisableDisconnectNotify(false);
		}
		if (answer == null || answer.getMsgType() != MsgType.LOGON) {
			String reason = (answer != null) ? answer.getString(FixTag.TAG_TEXT) : null;
			cleanupFailedLogin();
			throw new SessionException(ErrorCode.LOGON_FAILED, reason != null ? reason : "The Order Entry server refused the login");
		}
	}

	/**
	 * The accounts the user may trade (UZS, answered by UZR).
	 */
	private void loadAccounts() throws IOException, SessionException {
		FixResponse answer;
		synchronized (lock) {
			answer = connection.sendAndWait(newMessage(MsgType.UD_AUTHORIZED_ACCOUNTS_REQUEST), RESPONSE_TIMEOUT);
		}
		if (answer == null || answer.getMsgType() != MsgType.UD_AUTHORIZED_ACCOUNTS_REPORT) {
			cleanupFailedLogin();
			throw new SessionException(ErrorCode.UNAUTHORIZED_FOR_ACCOUNT, "No accounts from the Order Entry server");
		}
		ObjectListView ids = answer.getAll(FixTag.TAG_ACCOUNT);
		ObjectListView names = answer.getAll(FixTag.TAG_ACCOUNT_NAME);
		for (int i = 0; i < ids.size(); i++) {
			AccountDescription account = new AccountDescription((String) ids.get(i), i < names.size() ? (String) names.get(i) : null, null, null, null);
			account.setSettings(session);
			caches.pool.add(account);
		}
	}

	/**
	 * Closes the connection of a login that failed and forgets its settings.
	 */
	protected void cleanupFailedLogin() {
		if (connection != null) {
			connection.shutdown();
			if (connection.isConnected()) {
				connection.cancel();
			}
			connection.setConnectionState(ConnectionState.DISCONNECTED);
		}
		session = null;
	}

	@Override
	public void disconnect(DisconnectReason reason) {
		mergeFrom(reason);
	}

	/**
	 * Logout: says goodbye to the server, closes the connection and tells the listeners.
	 */
	public void mergeFrom(DisconnectReason reason) {
		FixReceptionist closing = connection;
		if (closing == null || closing.getConnectionState() == ConnectionState.DISCONNECTED) {
			session = null;
			return;
		}
		closing.setConnectionState(ConnectionState.DISCONNECTED);
		closing.setDisableDisconnectNotify(true);
		try {
			if (closing.isConnected()) {
				closing.sendMessage(newMessage(MsgType.LOGOUT));
			}
		} catch (Throwable t) {
			// the connection is gone already
		}
		closing.shutdown();
		closing.cancel();
		session = null;
		dispatcher.fireConnectionStatusUpdated(new AccountDescriptor(ConnectionState.DISCONNECTED, reason, accountSettings));
	}

	@Override
	public ConnectionState getConnectionState() {
		FixReceptionist c = connection;
		return (c != null) ? c.getConnectionState() : ConnectionState.DISCONNECTED;
	}

	@Override
	public ConnectionState getCurrentState() {
		return getConnectionState();
	}

	@Override
	public AccountSettings getAccountSettings() {
		return accountSettings;
	}

	@Override
	public AdapterFeatures getFeatures() {
		return features;
	}

	@Override
	public DisplayFeatures getDisplayFeatures() {
		return displayFeatures;
	}

	@Override
	public void addListener(SessionEventListener listener) {
		dispatcher.addListener(listener);
	}

	@Override
	public void removeListener(SessionEventListener listener) {
		dispatcher.removeListener(listener);
	}

	// ///////////// ACCOUNTS ////////////////////

	/**
	 * The accounts of the session (AccountDescription).
	 */
	@Override
	public ObjectListView loadOrders(ProgressListener progressListener) {
		return caches.pool.getView();
	}

	/**
	 * The account groups of the session: the server keeps none.
	 */
	@Override
	public ObjectListView getOrderList() {
		return new ObjectList(1).getView();
	}

	/**
	 * Every account is open to the session once logged in; an account it does not know is refused.
	 */
	@Override
	public void selectAccount(String accountId) throws SessionException {
		if (findAccount(new Security(feed, null, accountId)) == null) {
			throw new SessionException(ErrorCode.INVALID_ACCOUNT_ID, "Unknown account " + accountId);
		}
	}

	private AccountDescription findAccount(MessageView key) {
		for (int i = 0; i < caches.pool.size(); i++) {
			AccountDescription account = (AccountDescription) caches.pool.get(i);
			if (key == null || account.getId().equals(key.getDescription())) {
				return account;
			}
		}
		return null;
	}

	private AccountDescription requireAccount(MessageView key) throws SessionException {
		AccountDescription account = findAccount(key);
		if (account == null) {
			throw new SessionException(ErrorCode.INVALID_ACCOUNT_ID, "Unknown account " + (key != null ? key.getDescription() : null));
		}
		return account;
	}

	/**
	 * The account's orders, fills and balance, as the server has them now.
	 */
	@Override
	public OrderCache getOrderCache(MessageView message, ProgressListener progressListener) throws SessionException {
		AccountDescription account = requireAccount(message);
		OrderCache cache = new OrderCache(account);
		synchronized (lock) {
			FixMessageBase request = newMessage(MsgType.UD_ORDER_MASS_STATUS_REQUEST);
			request.setField(FixTag.TAG_ACCOUNT, account.getId());
			request.setField(FixTag.TAG_MASS_STATUS_REQ_ID, nextId("S"));
			for (FixResponse report : (Iterable<FixResponse>) exchangeList(request, FixTag.TAG_TOT_NUM_REPORTS)) {
				cache.addOrder(remember(toOrder(report)));
			}
			request = newMessage(MsgType.TRADE_CAPTURE_REPORT_REQUEST);
			request.setField(FixTag.TAG_ACCOUNT, account.getId());
			request.setField(FixTag.TAG_TRADE_REQUEST_ID, nextId("T"));
			for (FixResponse report : (Iterable<FixResponse>) exchangeList(request, FixTag.TAG_TOT_NUM_TRADE_REPORTS)) {
				cache.addPositionFromItem(rememberFill(FixFill.fromTag(session, displayFeatures, feed, report)));
			}
			cache.setAccountStatus(getAccountStatus(account.getDescriptor()));
		}
		return cache;
	}

	@Override
	public OrderCache refreshOrderCache(MessageView message, ProgressListener progressListener) throws SessionException {
		return getOrderCache(message, progressListener);
	}

	/**
	 * The account's order book as its fills (FilledOrder), the ones of this session: the trade
	 * recap, the trade summary and the positions read it so; the server keeps no older history.
	 */
	@Override
	public ObjectListView getOrdersFor(MessageView message, boolean forceRefresh) {
		ObjectList fills = new ObjectList();
		synchronized (lock) {
			for (int i = 0; i < caches.orderObjects.size(); i++) {
				FixFill fill = (FixFill) caches.orderObjects.get(i);
				MessageView account = fill.getContract();
				if (message == null || (account != null && message.getDescription().equals(account.getDescription()))) {
					fills.add(fill);
				}
			}
		}
		return fills.getView();
	}

	/**
	 * The account's balance (UAR, answered by UAD).
	 */
	@Override
	public AccountStatusCache getAccountStatus(MessageView message) throws SessionException {
		AccountDescription account = requireAccount(message);
		FixMessageBase request = newMessage(MsgType.UD_ACCOUNT_DATA_REQUEST);
		request.setField(FixTag.TAG_ACCOUNT, account.getId());
		FixResponse answer;
		synchronized (lock) {
			answer = exchange(request);
		}
		return toAccountStatus(answer);
	}

	private AccountStatusCache toAccountStatus(FixResponse report) {
		AccountStatusCache status = new AccountStatusCache(feed);
		status.setAccountId(findAccount(new Security(feed, null, report.getString(FixTag.TAG_ACCOUNT))));
		String code = report.getString(FixTag.TAG_CURRENCY);
		CurrencyCode currency = (code != null) ? CurrencyCode.findByCode(code) : null;
		if (currency == null) {
			currency = CurrencyCode.USD;
		}
		status.isReady().setListener(currency);
		for (Object[] field : BALANCE_FIELDS) {
			if (report.hasTag((FixTag) field[0])) {
				status.isReady().setValue(feed, (AccountField) field[1], new Money(currency, report.getDouble((FixTag) field[0])));
			}
		}
		return status;
	}

	// ///////////// ORDERS ////////////////////

	/**
	 * Places the ticket as a new order; the result holds the order as the server took it, or its
	 * refusal.
	 */
	@Override
	public BaseOrder createOrder(MultiLegOrder order, LabeledQuote quote, OrderActionInfo actionInfo) {
		try {
			String clOrdId = nextId("C");
			FixMessageBase request = newMessage(MsgType.NEW_ORDER_SINGLE);
			request.setField(FixTag.TAG_CLIENT_ORDERID, clOrdId);
			setOrderFields(request, order, order.getPricing(), actionInfo);
			synchronized (reports) {
				connection.addPendingOrderRequest(clOrdId);
				return toResult(exchange(request));
			}
		} catch (SessionException e) {
			return new BaseOrder(null, e.getErrorCode(), e.getMessage());
		}
	}

	/**
	 * Replaces the working order with this id by the ticket (quantity, type and prices).
	 */
	@Override
	public BaseOrder createOrderByName(String orderName, MultiLegOrder order, LabeledQuote quote, OrderActionInfo actionInfo) {
		try {
			CVSOrder working = requireOrder(orderName);
			String clOrdId = nextId("C");
			FixMessageBase request = newMessage(MsgType.ORDER_CANCEL_REPLACE);
			request.setField(FixTag.TAG_ORDER_ID, orderName);
			request.setField(FixTag.TAG_ORIG_CL_ORD_ID, working.getTag(OrderLinkType.CLIENT_ORDER));
			request.setField(FixTag.TAG_CLIENT_ORDERID, clOrdId);
			setOrderFields(request, order, working.getAccount(), actionInfo);
			synchronized (reports) {
				connection.addPendingOrderRequest(clOrdId);
				return toResult(exchange(request));
			}
		} catch (SessionException e) {
			return new BaseOrder(null, e.getErrorCode(), e.getMessage());
		}
	}

	/**
	 * Cancels the order with this id; a refused cancel throws.
	 */
	@Override
	public BaseOrder createOrderFromMessage(MessageView message, String orderKey, LabeledQuote quote, OrderActionInfo actionInfo) throws SessionException {
		CVSOrder working = requireOrder(orderKey);
		String clOrdId = nextId("X");
		FixMessageBase request = newMessage(MsgType.ORDER_CANCEL);
		request.setField(FixTag.TAG_ORDER_ID, orderKey);
		request.setField(FixTag.TAG_ORIG_CL_ORD_ID, working.getTag(OrderLinkType.CLIENT_ORDER));
		request.setField(FixTag.TAG_CLIENT_ORDERID, clOrdId);
		request.setField(FixTag.TAG_ACCOUNT, working.getAccount().getDescription());
		request.setField(FixTag.TAG_SYMBOL, working.getOriginalCommodity());
		request.setField(FixTag.TAG_SIDE, OeDefaults.boldRenderer.formatOrderList(working.getBuySell()));
		request.setField(FixTag.TAG_ORDER_QTY, String.valueOf(working.getTotalQty()));
		request.setField(FixTag.TAG_TRANSACT_TIME, new Date());
		synchronized (reports) {
			connection.addPendingOrderId(clOrdId);
			FixResponse answer = exchange(request);
			if (answer.getMsgType() == MsgType.ORDER_CANCEL_REJECT) {
				throw new SessionException(ErrorCode.ORDER_TOO_LATE_TO_CANCEL, answer.getString(FixTag.TAG_TEXT));
			}
			return new BaseOrder(onOrderReport(answer));
		}
	}

	private CVSOrder requireOrder(String orderId) throws SessionException {
		CVSOrder order = (orderId != null) ? (CVSOrder) caches.ordersById.get(orderId) : null;
		if (order == null) {
			throw new SessionException(ErrorCode.INVALID_ORDER_ID, "Unknown order " + orderId);
		}
		return order;
	}

	/**
	 * Account, symbol, side, quantity, type, prices and time in force of a single-leg ticket. The
	 * ticket's price is the limit price of a limit order and the trigger of a stop; the limit of a
	 * stop limit is its stop price (as OrderFactory reads them back). The handling instruction is
	 * the ticket's execution mode (a care order's manual one), else automated when an automated
	 * action (a contingency, an algo) places the order; the user's own orders carry none.
	 */
	private void setOrderFields(FixMessageBase request, MultiLegOrder ticket, MessageView account, OrderActionInfo actionInfo) throws SessionException {
		if (account == null) {
			throw new SessionException(ErrorCode.INVALID_ACCOUNT_ID, "No account");
		}
		OrderType type = ticket.getOrderType();
		request.setField(FixTag.TAG_ACCOUNT, account.getDescription());
		request.setField(FixTag.TAG_SYMBOL, FixUtils.buildSymbolString(ticket, feed));
		request.setField(FixTag.TAG_SIDE, OeDefaults.boldRenderer.formatOrderList(ticket.getCurrentLegInstrument()));
		request.setField(FixTag.TAG_ORDER_QTY, String.valueOf(ticket.getCurrentLegQuantity()));
		request.setField(FixTag.TAG_ORD_TYPE, OeDefaults.boldRenderer.formatOrderCancelReplace(type));
		if (type == OrderType.LIMIT) {
			request.setField(FixTag.TAG_PRICE, String.valueOf(ticket.getPrice()));
		} else if (type == OrderType.STOP) {
			request.setField(FixTag.TAG_STOP_PX, String.valueOf(ticket.getPrice()));
		} else if (type == OrderType.STWL) {
			request.setField(FixTag.TAG_STOP_PX, String.valueOf(ticket.getPrice()));
			request.setField(FixTag.TAG_PRICE, String.valueOf(ticket.getStopPrice()));
		}
		if (ticket.getTimeInForce() != null) {
			request.setField(FixTag.TAG_TIME_IN_FORCE, OeDefaults.boldRenderer.formatQuoteRequest(ticket.getTimeInForce()));
		}
		ExecutionMode mode = ticket.getExecutionMode();
		if (mode == null && actionInfo != null && actionInfo.getActionType() != null && actionInfo.getActionType().isAutomated()) {
			mode = ExecutionMode.AUTOMATED_EXECUTION_NO_INTERVENTION;
		}
		for (Object[] handling : HANDLING) {
			if (handling[1] == mode) {
				request.setField(FixTag.TAG_HANDL_INST, ((HandlInst) handling[0]).getCode());
			}
		}
		request.setField(FixTag.TAG_TRANSACT_TIME, new Date());
	}

	/**
	 * The result of a new order or a replace: the order, or its refusal with the server's reason.
	 */
	private BaseOrder toResult(FixResponse answer) {
		if (answer.getMsgType() == MsgType.ORDER_CANCEL_REJECT) {
			CVSOrder order = (CVSOrder) caches.ordersById.get(answer.getString(FixTag.TAG_ORDER_ID));
			return new BaseOrder(order, ErrorCode.CANCEL_REPLACE_NOT_ALLOWED_BY_ORDER_TYPE, answer.getString(FixTag.TAG_TEXT));
		}
		CVSOrder order = onOrderReport(answer);
		if ("8".equals(answer.getString(FixTag.TAG_EXEC_TYPE))) {
			return new BaseOrder(order, ErrorCode.REQUEST_REJECTED, answer.getString(FixTag.TAG_TEXT));
		}
		return new BaseOrder(order);
	}

	/**
	 * Keeps the order that an execution report gives and tells the listeners; a trade also gives
	 * its fill.
	 */
	private CVSOrder onOrderReport(FixResponse report) {
		boolean known;
		CVSOrder order;
		FixFill fill = null;
		synchronized (lock) {
			known = caches.ordersById.get(report.getString(FixTag.TAG_ORDER_ID)) != null;
			order = remember(toOrder(report));
			if (report.hasTag(FixTag.TAG_LAST_SHARES) && report.getInt(FixTag.TAG_LAST_SHARES) > 0) {
				fill = rememberFill(FixFill.fromTag(session, displayFeatures, feed, report));
			}
		}
		fire(known ? ServerEventType.ORDER_UPDATED : ServerEventType.ORDER_ADDED, order);
		if (fill != null) {
			fire(ServerEventType.FILL_ADDED, fill);
		}
		return order;
	}

	/**
	 * The order of an execution report; its handling instruction gives the order's execution mode
	 * (automated or manual) as its contingency flag.
	 */
	private CVSOrder toOrder(FixResponse report) {
		CVSOrder order = OrderFactory.buildOrder(session, report);
		HandlInst handlInst = HandlInst.fromCode(report.getString(FixTag.TAG_HANDL_INST));
		for (Object[] handling : HANDLING) {
			if (handling[0] == handlInst) {
				order.setContingencyFlag((ExecutionMode) handling[1]);
			}
		}
		return order;
	}

	private CVSOrder remember(CVSOrder order) {
		if (order != null && order.getThisOrderId() != null) {
			caches.ordersById.put(order.getThisOrderId(), order);
		}
		return order;
	}

	/**
	 * Keeps the fill once: a fill reported again (a reload of the account) replaces the one kept.
	 */
	private FixFill rememberFill(FixFill fill) {
		Object known = caches.fillsById.put(fill.getOrderId(), fill);
		if (known != null) {
			caches.orderObjects.removeIdentity(known);
		}
		caches.orderObjects.add(fill);
		return fill;
	}

	private void fire(ServerEventType type, Object payload) {
		dispatcher.fireOrderEntryEventOccurred(new OrderEvent(type, payload));
	}

	/**
	 * Handles a message the server sent by itself: an execution report (the order, and its fill),
	 * or an account data report (the balance).
	 */
	void onMessage(FixResponse message) {
		MsgType type = message.getMsgType();
		if (type == MsgType.EXECUTION_REPORT) {
			onOrderReport(message);
		} else if (type == MsgType.UD_ACCOUNT_DATA_REPORT) {
			fire(ServerEventType.ACCOUNT_BALANCE_UPDATED, toAccountStatus(message));
		} else if (type == MsgType.QUOTE) {
			onRequestForQuote(message);
		}
	}

	/**
	 * Hands the messages the server sends by itself to onMessage until the connection closes.
	 */
	final class MessagePump extends WorkerThread {
		private final FixReceptionist source;

		MessagePump(FixReceptionist source) {
			super(OeDefaults.BuySellCodec.encodeProvider(feed) + " FIX reports");
			this.source = source;
			setDaemon(true);
		}

		@Override
		protected void doWork() {
			try {
				FixResponse message;
				while ((message = source.takeMessage()) != null) {
					try {
						synchronized (reports) {
							onMessage(message);
						}
					} catch (Throwable t) {
						ErrorReporter.report(t, FixOrderEntry.class, "FIX - report: " + message);
					}
				}
			} catch (InterruptedException e) {
				// the session ended
			}
		}
	}

	// ///////////// THE SESSION API: CROSSES ////////////////////

	/**
	 * Crosses two working orders of the session (the order menus' Cross, through
	 * OrdersManager.crossOrders) at the price for the quantity: a new cross order (s) names each
	 * side's order in its last fields (NoSides: Side, ClOrdID, OrigClOrdID, OrderID, Account,
	 * OrderQty); the server fills both and answers the execution report (Trade) of each side, or
	 * refuses the cross (j, with its reason). The leg prices of two strategies are not sent: the
	 * cross is at the one price.
	 */
	@Override
	@SneakyThrows
	public void sendSpreadOrder(CVSOrder first, DoubleSeries firstQuantities, CVSOrder second, DoubleSeries secondQuantities,
			double price, int quantity) {
		CVSOrder[] sides = { requireOrder(first.getThisOrderId()), requireOrder(second.getThisOrderId()) };
		FixMessageBase request = newMessage(MsgType.NEW_CROSS_ORDER);
		request.setField(FixTag.TAG_CROSS_ID, nextId("K"));
		request.setField(FixTag.TAG_CROSS_TYPE, "1");
		request.setField(FixTag.TAG_CROSS_PRIORITIZATION, "0");
		request.setField(FixTag.TAG_SYMBOL, sides[0].getOriginalCommodity());
		request.setField(FixTag.TAG_ORD_TYPE, OeDefaults.boldRenderer.formatOrderCancelReplace(OrderType.LIMIT));
		request.setField(FixTag.TAG_PRICE, String.valueOf(price));
		request.setField(FixTag.TAG_TRANSACT_TIME, new Date());
		request.setField(FixTag.TAG_NO_SIDES, "2");
		String[] clOrdIds = { nextId("C"), nextId("C") };
		for (int i = 0; i < sides.length; i++) {
			request.setField(FixTag.TAG_SIDE, OeDefaults.boldRenderer.formatOrderList(sides[i].getBuySell()));
			request.setField(FixTag.TAG_CLIENT_ORDERID, clOrdIds[i]);
			request.setField(FixTag.TAG_ORIG_CL_ORD_ID, sides[i].getTag(OrderLinkType.CLIENT_ORDER));
			request.setField(FixTag.TAG_ORDER_ID, sides[i].getThisOrderId());
			request.setField(FixTag.TAG_ACCOUNT, sides[i].getAccount().getDescription());
			request.setField(FixTag.TAG_ORDER_QTY, String.valueOf(quantity));
		}
		synchronized (reports) {
			FixResponse[] answers = new FixResponse[sides.length];
			synchronized (lock) {
				connection.addPendingOrderRequest(clOrdIds[0]);
				connection.addPendingOrderRequest(clOrdIds[1]);
				answers[0] = exchangeHeld(request);
				if (answers[0].getMsgType() == MsgType.BUSSINESS_MESSAGE_REJECT) {
					throw new SessionException(ErrorCode.REQUEST_REJECTED, answers[0].getString(FixTag.TAG_TEXT));
				}
				answers[1] = connection.waitForResponse(request, RESPONSE_TIMEOUT);
			}
			for (FixResponse answer : answers) {
				if (answer != null) {
					onOrderReport(answer);
				}
			}
		}
	}

	/**
	 * Taking an order needs the broker workstation, which the server does not offer.
	 */
	@Override
	public void sendOrder(AccountDescription ad, CVSOrder order, DoubleSeries quantities, double price, int quantity,
			MultiLegOrder pricing) throws SessionException {
		throw notSupported("Taking an order");
	}

	/**
	 * Cancels the working order.
	 */
	@Override
	@SneakyThrows
	public void cancelOrder(CVSOrder order) {
		createOrderFromMessage(order.getAccount(), order.getThisOrderId(), null, null);
	}

	/**
	 * A replace needs the new ticket (createOrderByName).
	 */
	@Override
	@SneakyThrows
	public void replaceOrder(CVSOrder order) {
		throw notSupported("Replacing an order without its ticket");
	}

	/**
	 * The orders of the session, as last reported.
	 */
	@Override
	public ObjectListView getOrders() {
		ObjectList orders = new ObjectList();
		synchronized (lock) {
			for (Object order : caches.ordersById.values()) {
				orders.add(order);
			}
		}
		return orders.getView();
	}

	/**
	 * The server has no linked (control broker) accounts: no change of control is taken.
	 */
	@Override
	public boolean checkControlChange(ControlState control, ContingentOrderInfo criteria, String actionName, String message) {
		return false;
	}

	@Override
	public String describeOrder(ContingentOrderInfo criteria) {
		return null;
	}

	/**
	 * The session API's callbacks declare no methods: there is nothing to tell them.
	 */
	@Override
	public void addListener(SessionCallback listener) {
	}

	@Override
	public void removeListener(SessionCallback listener) {
	}

	// ///////////// REQUESTS FOR QUOTE ////////////////////

	/** Told of each request for quote the server announces (RfqApi's session binds them). */
	private final List<Listener> rfqListeners = new CopyOnWriteArrayList<>();

	@Override
	public void addListener(Listener listener) {
		rfqListeners.add(listener);
	}

	@Override
	public void removeListener(Listener listener) {
		rfqListeners.remove(listener);
	}

	/**
	 * Places a request for quote (R: the contract's server code, side and quantity when given,
	 * indicative or tradeable); the server acknowledges it (b, QuoteAckStatus 0 when accepted, else
	 * its reason), then announces it to the session's listeners as a quote (S) of the same request.
	 */
	@Override
	public Rejection request(OrderLeg leg) throws SessionException {
		FixMessageBase request = newMessage(MsgType.QUOTE_REQUEST);
		String id = nextId("R");
		request.setField(FixTag.TAG_QUOTE_REQ_ID, id);
		request.setField(FixTag.TAG_SYMBOL, leg.getInstrument().getShortName());
		if (leg.getPricing() != null) {
			request.setField(FixTag.TAG_SIDE, OeDefaults.boldRenderer.formatOrderList(leg.getPricing()));
		}
		request.setField(FixTag.TAG_ORDER_QTY, String.valueOf(leg.getQuantity()));
		request.setField(FixTag.TAG_QUOTE_TYPE, leg.getReplacement() == TradeableStatus.INDICATIVE ? "0" : "1");
		request.setField(FixTag.TAG_TRANSACT_TIME, new Date(leg.getTimestamp()));
		Rejection result = new Rejection();
		synchronized (lock) {
			connection.addPendingQuoteReqId(id);
			FixResponse answer = exchange(request);
			result.accepted = answer.getMsgType() == MsgType.QUOTE_ACKNOWLEDGMENT && answer.getInt(FixTag.TAG_QUOTE_ACK_STATUS) == 0;
			if (!result.accepted) {
				result.reason = RejectReason.SERVER_REJECT;
				result.message = answer.getString(FixTag.TAG_TEXT);
			}
		}
		return result;
	}

	/**
	 * A request for quote the server announces: its contract, side, quantity, kind and time go to
	 * the listeners.
	 */
	@SneakyThrows
	private void onRequestForQuote(FixResponse message) {
		Contract contract = ContractFactory.getInstance().findContractByName(message.getString(FixTag.TAG_SYMBOL));
		if (contract == null) {
			return;
		}
		OrderLeg leg = new OrderLeg(contract);
		if (message.hasTag(FixTag.TAG_SIDE)) {
			leg.setPricing(OeDefaults.boldRenderer.parseOrderList(message.getString(FixTag.TAG_SIDE)));
		}
		leg.setQuantity(message.getInt(FixTag.TAG_ORDER_QTY));
		leg.setReplacement("0".equals(message.getString(FixTag.TAG_QUOTE_TYPE)) ? TradeableStatus.INDICATIVE : TradeableStatus.TRADEABLE);
		leg.setTimestamp(FixDateParser.parse(message.getString(FixTag.TAG_TRANSACT_TIME)).getTime());
		for (Listener listener : rfqListeners) {
			listener.onEvent(leg);
		}
	}

	/**
	 * A user-defined strategy (c: Symbol the server code of the strategy its legs make): the server
	 * defines it (d, SecurityResponseType 1), answers the strategy it already lists with those legs
	 * (2: the request resolves to it), or refuses it (5, with its reason).
	 */
	@Override
	public UdsResponse resolve(UdsRequest uds) throws SessionException {
		Strategy strategy = UdsUtils.buildStrategy(uds);
		UdsResponse response = new UdsResponse();
		if (strategy == null) {
			response.rejectReason = zennevio.RejectReason.INVALID_UDS_ENTRY;
			return response;
		}
		FixMessageBase request = newMessage(MsgType.SECURITY_DEFINITION_REQUEST);
		String id = nextId("U");
		request.setField(FixTag.TAG_SECURITY_REQ_ID, id);
		request.setField(FixTag.TAG_SECURITY_REQUEST_TYPE, "1");
		request.setField(FixTag.TAG_SYMBOL, strategy.getShortName());
		FixResponse answer;
		synchronized (lock) {
			connection.addPendingSecurityReqId(id);
			answer = exchange(request);
		}
		String type = answer.getString(FixTag.TAG_SECURITY_RESPONSE_TYPE);
		Contract defined = ContractFactory.getInstance().findContractByName(answer.getString(FixTag.TAG_SYMBOL));
		response.strategy = defined instanceof Strategy ? (Strategy) defined : null;
		response.accepted = "1".equals(type) && response.strategy != null;
		if ("2".equals(type) && response.strategy != null) {
			response.rejectReason = zennevio.RejectReason.ALREADY_DEFINED;
			uds.setContract(response.strategy);
		} else if (!response.accepted) {
			response.rejectReason = zennevio.RejectReason.SERVER_REJECT;
			response.message = answer.getString(FixTag.TAG_TEXT);
		}
		return response;
	}

	// ///////////// EXCHANGES WITH THE SERVER ////////////////////

	@SneakyThrows
	private FixMessageBase newMessage(MsgType type) {
		AccountSettings current = session;
		if (current == null) {
			throw new SessionException(ErrorCode.DISCONNECTED, "Not connected to the Order Entry server");
		}
		return new FixMessageBase(FixVersion.FIX_4_4, type, current.getUserName(), current.getString(AccountSettings.firmKey), messageFactory);
	}

	private String nextId(String prefix) {
		synchronized (lock) {
			return prefix + System.currentTimeMillis() + "-" + (++requestCount);
		}
	}

	/**
	 * Sends the request and waits for its answer, holding the lock.
	 */
	private FixResponse exchange(FixMessageBase request) throws SessionException {
		synchronized (lock) {
			return exchangeHeld(request);
		}
	}

	private FixResponse exchangeHeld(FixMessageBase request) throws SessionException {
		FixReceptionist c = connection;
		if (c == null || session == null || c.getConnectionState() != ConnectionState.CONNECTED) {
			throw new SessionException(ErrorCode.DISCONNECTED, "Not connected to the Order Entry server");
		}
		try {
			FixResponse answer = c.sendAndWait(request, RESPONSE_TIMEOUT);
			if (answer == null) {
				throw new SessionException(ErrorCode.DISCONNECTED, "The Order Entry server closed the connection");
			}
			return answer;
		} catch (IOException e) {
			throw new SessionException(ErrorCode.DISCONNECTED, e.getMessage());
		}
	}

	/**
	 * Sends a request answered by a count (in countTag) and then that many messages; gives those
	 * messages.
	 */
	private ObjectListView exchangeList(FixMessageBase request, FixTag countTag) throws SessionException {
		FixResponse ack = exchange(request);
		ObjectList reports = new ObjectList();
		int count = Math.max(0, ack.getInt(countTag));
		for (int i = 0; i < count; i++) {
			FixResponse report = connection.waitForResponse(request, RESPONSE_TIMEOUT);
			if (report == null) {
				throw new SessionException(ErrorCode.DISCONNECTED, "The Order Entry server closed the connection");
			}
			reports.add(report);
		}
		return reports.getView();
	}

	// ///////////// NOT OFFERED BY THE SERVER ////////////////////

	private SessionException notSupported(String what) {
		return new SessionException(ErrorCode.NOT_SUPPORTED, what + " is not offered by the " + feed + " Order Entry server");
	}

	/**
	 * Only an amount in the account's own currency needs no rate.
	 */
	@Override
	public double convert(Security security, Currency fromCurrency, Currency toCurrency, double amount) throws SessionException {
		if (fromCurrency == null || fromCurrency.equals(toCurrency)) {
			return amount;
		}
		throw notSupported("Currency conversion");
	}

	@Override
	public Quote getQuote(MultiLegOrder order) throws SessionException {
		throw notSupported("Order preview");
	}

	/**
	 * The initial margin of one contract on the account (UCM, answered by UCMR), as the exchange's
	 * minimum; a contract the server has no margin for is refused with its reason.
	 */
	@Override
	public CashAmount getCashAmount(Security security, Contract contract) throws SessionException {
		FixMessageBase request = newMessage(MsgType.UD_CONTRACT_MARGIN_REQUEST);
		request.setField(FixTag.TAG_ACCOUNT, requireAccount(security).getId());
		request.setField(FixTag.TAG_SYMBOL, FixUtils.getExchangeSymbol(contract, feed));
		FixResponse answer;
		synchronized (lock) {
			answer = exchange(request);
		}
		if (!answer.hasTag(FixTag.CVS_TAG_CONTRACT_INITIAL_MARGIN)) {
			throw new SessionException(ErrorCode.REQUEST_REJECTED, answer.getString(FixTag.TAG_TEXT));
		}
		String code = answer.getString(FixTag.TAG_CURRENCY);
		return new CashAmount(contract, Currency.getInstance(code != null ? code : "USD"),
				answer.getDouble(FixTag.CVS_TAG_CONTRACT_INITIAL_MARGIN), 1, MinimumType.EXCHANGE_MINIMUM);
	}

	@Override
	public Blotter buildBlotter(OrderGroup group, LabeledQuote quote) throws SessionException {
		throw notSupported("An order group");
	}

	@Override
	public CVSOrder applyAction(CVSOrder order, CareAction action, Object param, OrderActionInfo actionInfo) throws SessionException {
		throw notSupported(String.valueOf(action));
	}

	@Override
	public OrderEntry applyReport(OrderEntry chart, ReportAction reportAction, Object param) throws SessionException {
		throw notSupported(String.valueOf(reportAction));
	}

	@Override
	public void populateChart(OrderEntry chart, Vector selected) throws SessionException {
		throw notSupported("Editing a fill or position");
	}

	@Override
	public void submitOrder(CVSOrder order) throws SessionException {
		throw notSupported("Staging an order");
	}

	/**
	 * The server keeps no messages for the session.
	 */
	@Override
	public ObjectListView getHoldings(Security security) {
		return new ObjectList(1).getView();
	}

	@Override
	public ObjectListView getWorkingOrders(Security security) {
		return new ObjectList(1).getView();
	}

	@Override
	public void setTag(Security security, String tag) throws SessionException {
		throw notSupported("A message");
	}

	@Override
	public void removeTag(Security security, String tag) throws SessionException {
		throw notSupported("A message");
	}

	/**
	 * The session's own API (the cross of two orders, see sendSpreadOrder); no services beside
	 * order entry: no portfolio, market data or book.
	 */
	@Override
	public SessionApi getApi() {
		return this;
	}

	@Override
	public Portfolio getPortfolio() {
		return null;
	}

	@Override
	public DataSetAccess getDataSetAccess() {
		return null;
	}

	@Override
	public MdpService getMdpService() {
		return null;
	}

	@Override
	public DomDataSource getDomDataSource() {
		return null;
	}

	@Override
	public Object resolveSetting(AccountSettings settings, Object key, boolean forceRefresh) {
		return null;
	}

	@Override
	public void setOption(String option, InjectOptions value) {
	}
}
