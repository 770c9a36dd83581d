package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.dom.DomDataSource;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.ContingentOrderInfo;
import CVS.dom.connection.Marker;
import CVS.dom.connection.OrderFactory;
import CVS.dom.connection.OrderKey;
import CVS.dom.connection.SpreadInfo;
import CVS.dom.connection.TradingSession;
import CVS.events.DispatcherListener;
import CVS.events.EventSink;
import CVS.events.EventsDispatcher;
import CVS.order.ConnectionState;
import CVS.order.ConnectorType;
import CVS.order.DisconnectReason;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.OrderType;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.orderentry.AccountType;
import CVS.q.u.orderresults.OrderOutcome;
import CVS.quotes.DataSetAccess;
import CVS.quotes.MdpService;
import CVS.r.api.ControlState;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionApi;
import CVS.r.api.SessionException;
import CVS.r.order.AccountSettings;
import CVS.r.order.AdapterFeatures;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

/**
 * The order entry of one trading mode (live or paper): its connections and their trading
 * sessions, and the account, order, position, contingency and status books kept over them.
 * Events of all the books go out through one dispatcher.
 */
public class Account extends LifecycleObject implements AccountManagerView, AccountPanelHost, Marker {
	/**
	 * Flags of an account data fetch (see OrderEntryCache.fetchAccountInfo).
	 */
	public static final int CREATE = 1;
	public static final int REFRESH = 2;
	public static final int USE_CACHE = 4;
	public static final int CACHE_ONLY = 8;
	public static final int FULL_FETCH = 16;
	/**
	 * Whether the daily refresh fetches an account again though it is cached.
	 */
	public static final boolean DEFAULT_FORCE_FLAG = true;

	/**
	 * Delay between two attempts to reconnect a connection that failed to log in.
	 */
	static final long RECONNECT_PERIOD = 30000L;

	final TradingMode tradingMode;
	final EventsDispatcher dispatcher;
	/**
	 * The data passed with the actions this account starts and ends.
	 */
	final Object actionKey;
	/**
	 * Guards the loading of account data.
	 */
	final Object lock = new Object();
	/**
	 * The trading session of each connection, by its settings.
	 */
	private final NullSafeHashtable sessions = new NullSafeHashtable();
	/**
	 * The pending reconnect task of each connection, by its settings.
	 */
	final NullSafeHashtable reconnectTasks = new NullSafeHashtable();
	/**
	 * The connections of this mode and their display features.
	 */
	final OrderEntryServers settingsManager;
	final ProgressListener progressListener;
	final AccountsManager accountsManager;
	final AccountGroupManager groupManager;
	final OrdersManager ordersManager;
	final PositionsManager positionsManager;
	final ContingenciesManager contingenciesManager;
	final OrderEntryCache orderCache;
	final AccountStatusManager statusManager;
	final MessageDispatcher messageDispatcher;
	/**
	 * Whether the periodic refresh fetches cached accounts from the server again.
	 */
	boolean forceRefresh = DEFAULT_FORCE_FLAG;
	private volatile boolean aborted;

	public Account(TradingMode mode) {
		tradingMode = mode;
		actionKey = mode;
		dispatcher = new EventsDispatcher();
		progressListener = new ProgressListener(this);
		// The live connections are read from the saved settings; paper has its one default
		// connection.
		settingsManager = (mode == TradingMode.LIVE) ? new LiveOrderSession() : new OrderEntryServers(mode);
		// The order matters: the later books ask this account for the earlier ones when they are
		// built.
		accountsManager = new AccountsManager(this);
		groupManager = new AccountGroupManager(this);
		ordersManager = new OrdersManager(this);
		positionsManager = new PositionsManager(this);
		contingenciesManager = new ContingenciesManager(this);
		orderCache = new OrderEntryCache(this);
		statusManager = new AccountStatusManager(this);
		messageDispatcher = new MessageDispatcher(this);
	}

	/**
	 * Loads the saved account groups and contingencies of this mode.
	 */
	public void start() {
		if (isReleased2()) {
			return;
		}
		start2();
		groupManager.load();
		contingenciesManager.loadContingencies();
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		aborted = true;
		cancelReconnects();
		messageDispatcher.release();
		statusManager.release();
		orderCache.dispose();
		contingenciesManager.release();
		positionsManager.dispose();
		groupManager.release();
		accountsManager.release();
		settingsManager.release();
		sessions.clear();
		dispatcher.release();
		super.release();
	}

	public boolean isReleased() {
		return isReleased2();
	}

	/**
	 * True once the account is released: long loads check it to stop early.
	 */
	public boolean isAborted() {
		return aborted || isReleased2();
	}

	// ///////////// BOOKS ////////////////////

	@Override
	public TradingMode getTradingMode() {
		return tradingMode;
	}

	public EventsDispatcher getDispatcher() {
		return dispatcher;
	}

	@Override
	public EventSink getEventSink() {
		return dispatcher;
	}

	@Override
	public AccountsManager getAccountsManager() {
		return accountsManager;
	}

	@Override
	public OrdersManager getOrdersManager() {
		return ordersManager;
	}

	@Override
	public PositionsManager getPositionsManager() {
		return positionsManager;
	}

	@Override
	public ContingenciesManager getContingenciesManager() {
		return contingenciesManager;
	}

	public ContingenciesManager getContingencyManager() {
		return contingenciesManager;
	}

	@Override
	public AccountGroupManager getGroupManager() {
		return groupManager;
	}

	public AccountStatusManager getAccountStatusManager() {
		return statusManager;
	}

	@Override
	public PositionLedgerEngine getPositionLedger() {
		return positionsManager.getPositions();
	}

	@Override
	public AccountCacheAccess getAccountCache() {
		return orderCache;
	}

	/**
	 * The connections of this mode, which also keep the display features of each one.
	 */
	public OrderEntryServers getDisplayFeaturesCache() {
		return settingsManager;
	}

	/**
	 * Handles the messages that the connections send about positions.
	 */
	public MessageDispatcher getPositionNotifier() {
		return messageDispatcher;
	}

	// ///////////// LISTENERS ////////////////////

	@Override
	public void addListener(DispatcherListener listener) {
		dispatcher.addListener(listener);
	}

	@Override
	public void removeListener(DispatcherListener listener) {
		dispatcher.removeListener(listener);
	}

	/**
	 * State listeners also get the events of risk accounts (see EventsDispatcher).
	 */
	public void addStateListener(DispatcherListener listener) {
		dispatcher.addSecondaryListener(listener);
	}

	public void removeStateListener(DispatcherListener listener) {
		dispatcher.removeSecondaryListener(listener);
	}

	@Override
	public void addAccountListener(DispatcherListener listener) {
		dispatcher.addSecondaryListener(listener);
	}

	@Override
	public void removeAccountListener(DispatcherListener listener) {
		dispatcher.removeSecondaryListener(listener);
	}

	// ///////////// ACCOUNTS ////////////////////

	/**
	 * The accounts of the connected connections (see AccountsManager.getActiveAccounts).
	 */
	@Override
	public ObjectListView getAccounts() {
		ObjectListView accounts = accountsManager.getActiveAccounts();
		return (accounts != null) ? accounts : new ObjectList(1).getView();
	}

	/**
	 * Every account of this mode, of every type.
	 */
	@Override
	public ObjectListView getAccountList() {
		return accountsManager.getAccountsOfTypes(null, AccountType.values());
	}

	/**
	 * A care book: one of its active accounts is a care account.
	 */
	public boolean isCare() {
		for (Object account : getAccounts()) {
			if (account instanceof AccountDescription && ((AccountDescription) account).isCare())
				return true;
		}
		return false;
	}

	public void addAccount(AccountDescription account) {
		if (account == null || containsAccount(account)) {
			return;
		}
		accountsManager.addAccount(account.getSettings(), account);
	}

	public boolean containsAccount(AccountDescription account) {
		return account != null && accountsManager.isAvailable(account);
	}

	/**
	 * Tells the listeners that the account changed, at the server or at the adapter.
	 */
	public void applyAccountUpdate(AccountDescription account, ConnectorType location) {
		if (account == null) {
			return;
		}
		if (location == ConnectorType.SERVER && orderCache.isCached(account)) {
			orderCache.reloadAccount(account);
		}
		dispatcher.fireAccountStatusUpdated(account, tradingMode);
	}

	/**
	 * Drops the cached data of the account, so it is fetched again when next asked for.
	 */
	public void flush(AccountDescription account) {
		if (account != null) {
			orderCache.removeAccount(account);
		}
	}

	/**
	 * Fetches again the cached accounts of this connection after its settings changed.
	 */
	public void refreshFromConnection(AccountSettings settings, String change) {
		ObjectListView accounts = accountsManager.getAccountsForGroup(settings);
		if (accounts == null) {
			return;
		}
		for (int i = 0; i < accounts.size(); i++) {
			AccountDescription account = (AccountDescription) accounts.get(i);
			if (account != null && orderCache.isCached(account)) {
				orderCache.refreshAccount(account);
			}
		}
	}

	/**
	 * Fetches again every cached account; with reloadSettings the connection list is read again
	 * first.
	 */
	public void refresh(boolean reloadSettings) {
		if (reloadSettings) {
			reload();
		}
		orderCache.refreshFromAdapterCache();
	}

	public void appendAccountReport(StringBuffer report, AccountDescription account) {
		statusManager.appendAccountInfo(report, account);
		positionsManager.appendReport(report, account);
	}

	/**
	 * Every order of every account of this mode, in a new list that the caller releases.
	 */
	public ObjectList getOrders() {
		ObjectList orders = new ObjectList();
		orders.addAll(ordersManager.getOrders(null));
		return orders;
	}

	public int getOrderCount() {
		return ordersManager.getOrders(null).size();
	}

	/**
	 * The messages of the account's orders as the session reports them; withHistory asks the
	 * session again rather than for the orders it holds.
	 */
	public ObjectListView getOrderBookSnapshot(MessageView account, boolean withHistory) {
		TradingSession session = getSession(account);
		if (session == null) {
			return new ObjectList(1).getView();
		}
		ObjectListView orders = session.getOrdersFor(account, withHistory);
		return (orders != null) ? orders : new ObjectList(1).getView();
	}

	// ///////////// CONNECTIONS ////////////////////

	/**
	 * Replaces the stored settings of a connection with a copy holding the changed values.
	 */
	public void updateSettings(AccountSettings settings, AccountSettings changed) {
		settingsManager.replaceServer(settings, changed);
	}

	/**
	 * Stores the settings of a new connection.
	 */
	public void addAccount(AccountSettings settings) {
		settingsManager.addServer(settings);
	}

	/**
	 * Forgets the stored settings of a connection.
	 */
	public void removeAccount(AccountSettings settings) {
		settingsManager.removeServer(settings);
	}

	/**
	 * The settings of every connection of this mode.
	 */
	public ObjectListView getSettingsList() {
		return settingsManager.getServers();
	}

	/**
	 * Whether an account that is not loaded can be looked up at the server by its id: some
	 * connection of this mode does not load its account list.
	 */
	public boolean canQueryServer() {
		ObjectListView list = getSettingsList();
		for (int i = 0; i < list.size(); i++) {
			if (((AccountSettings) list.get(i)).getBoolean(AccountSettings.disableAccountsLoadingKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first connection of this mode; paper trading has only this one.
	 */
	public AccountSettings getAccountSettings() {
		ObjectListView list = getSettingsList();
		return (list.size() > 0) ? (AccountSettings) list.get(0) : null;
	}

	/**
	 * The loaded settings equal to these, or null.
	 */
	private AccountSettings findSettings(AccountSettings settings) {
		ObjectListView list = getSettingsList();
		for (int i = 0; i < list.size(); i++) {
			if (settings.equals(list.get(i))) {
				return (AccountSettings) list.get(i);
			}
		}
		return null;
	}

	@Override
	public TradingSession getSession(AccountSettings settings) {
		if (settings == null) {
			return null;
		}
		return (TradingSession) sessions.get(settings);
	}

	public TradingSession getTradingSession(AccountSettings settings) {
		return getSession(settings);
	}

	/**
	 * The session of the connection that the account with this key belongs to.
	 */
	@Override
	public TradingSession getSession(MessageView account) {
		if (account == null) {
			return null;
		}
		AccountDescription description = accountsManager.getAccountByKey(account);
		AccountSettings settings = (description != null) ? description.getSettings() : accountsManager.getGroupFor(account);
		return getSession(settings);
	}

	private ObjectListView getSessions() {
		ObjectList result = new ObjectList();
		ObjectListView list = getSettingsList();
		for (int i = 0; i < list.size(); i++) {
			TradingSession session = getSession((AccountSettings) list.get(i));
			if (session != null) {
				result.add(session);
			}
		}
		return result.getView();
	}

	/**
	 * True when any connection of this mode is connected.
	 */
	public boolean isOnline() {
		ObjectListView list = getSessions();
		for (int i = 0; i < list.size(); i++) {
			if (((TradingSession) list.get(i)).getConnectionState() == ConnectionState.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Logs in the connection with these settings, creating its session through the factory of its
	 * provider. The outcome holds the failure, if any.
	 * @param useOrgSnapshotMessage true to keep the session of a connection that is already
	 * connected rather than log it in again
	 */
	public OrderOutcome fetchOutcome(AccountSettings settings, boolean useOrgSnapshotMessage) {
		if (settings == null || isReleased2()) {
			return null;
		}
		AccountSettings key = findSettings(settings);
		if (key == null) {
			key = settings;
		}
		try {
			TradingSession session = getSession(key);
			if (session != null && useOrgSnapshotMessage && session.getConnectionState() == ConnectionState.CONNECTED) {
				return new OrderOutcome(settings, null);
			}
			if (session == null) {
				OrderFactory factory = OrderFactory.findByType(settings.getMode());
				if (factory == null) {
					throw new SessionException(ErrorCode.NOT_SUPPORTED, "No order entry adapter for " + settings.getMode());
				}
				session = factory.create(this);
				session.addListener(new SessionEventRouter(this, key));
				sessions.put(key, session);
			}
			boolean wasConnected = session.getConnectionState() == ConnectionState.CONNECTED;
			session.connect(settings, progressListener);
			if (!wasConnected) {
				accountsManager.addAccounts(key, session.loadOrders(progressListener));
			}
			cancelReconnect(key);
			contingenciesManager.onLogin(key);
			dispatcher.fireConnectionUpdated(key, key);
			dispatcher.fireAccountListChanged(tradingMode);
			return new OrderOutcome(settings, null);
		} catch (SessionException e) {
			return new OrderOutcome(settings, e);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "OE - login failed for " + settings);
			return new OrderOutcome(settings, new SessionException(ErrorCode.INTERNAL_ERROR, String.valueOf(t.getMessage())));
		}
	}

	/**
	 * Asks the connection with these settings to change its login password. A connection that is
	 * not connected refuses; no trading session of this build offers a password change, so a
	 * connected one answers NOT_SUPPORTED.
	 */
	public void changePassword(AccountSettings settings, String newPassword) throws SessionException {
		TradingSession session = getSession(settings);
		if (session == null || session.getConnectionState() != ConnectionState.CONNECTED) {
			throw new SessionException(ErrorCode.DISCONNECTED, "Not connected: " + settings);
		}
		throw new SessionException(ErrorCode.NOT_SUPPORTED, "Password change is not supported for " + settings);
	}

	public OrderOutcome connectWithSettings(AccountSettings settings) {
		return fetchOutcome(settings, false);
	}

	public OrderOutcome login(AccountSettings settings) {
		return fetchOutcome(settings, false);
	}

	/**
	 * Logs out the connection with these settings and drops its accounts.
	 */
	public void logout(AccountSettings settings, DisconnectReason reason) {
		if (settings == null) {
			return;
		}
		AccountSettings key = findSettings(settings);
		if (key == null) {
			key = settings;
		}
		cancelReconnect(key);
		TradingSession session = (TradingSession) sessions.remove(key);
		if (session != null) {
			try {
				session.disconnect(reason);
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "OE - logout failed for " + settings);
			}
		}
		ObjectListView removed = accountsManager.removeAccounts(key);
		if (removed != null) {
			for (int i = 0; i < removed.size(); i++) {
				orderCache.removeAccount((AccountDescription) removed.get(i));
			}
		}
		accountsManager.removeOrdersFor(key);
		contingenciesManager.onLogout(key);
		dispatcher.fireConnectionUpdated(key, key);
		dispatcher.fireAccountListChanged(tradingMode);
	}

	/**
	 * Logs out every connection of this mode.
	 */
	public void disconnect() {
		ObjectListView list = getSettingsList();
		for (int i = list.size() - 1; i >= 0; i--) {
			AccountSettings settings = (AccountSettings) list.get(i);
			if (getSession(settings) != null) {
				logout(settings, DisconnectReason.USER_ACTION);
			}
		}
	}

	/**
	 * Reads the connection list again and tells the listeners.
	 */
	public void reload() {
		settingsManager.loadSettings();
		dispatcher.fireAccountListChanged(tradingMode);
	}

	/**
	 * Logs in the connections set to connect at startup or marked for connecting.
	 * @param gateway true to log in only the connections made through the gateway
	 * @param reconnect true to keep trying a connection that fails to log in
	 */
	public void loadAccounts(boolean gateway, boolean reconnect) {
		ObjectListView list = getSettingsList();
		for (int i = 0; i < list.size(); i++) {
			if (isAborted()) {
				return;
			}
			AccountSettings settings = (AccountSettings) list.get(i);
			if (gateway && !settings.getBoolean(AccountSettings.connectThroughCtsKey)) {
				continue;
			}
			if (!settings.getBoolean(AccountSettings.connectAtStartupKey) && !settings.getBoolean(AccountSettings.markedForConnectKey)) {
				continue;
			}
			TradingSession session = getSession(settings);
			if (session != null && session.getConnectionState() == ConnectionState.CONNECTED) {
				continue;
			}
			OrderOutcome outcome = fetchOutcome(settings, false);
			if (reconnect && outcome != null && outcome.getStatus() != null
					&& outcome.getStatus().getErrorCode() != ErrorCode.LOGON_FAILED) {
				scheduleReconnect(settings);
			}
		}
	}

	/**
	 * Logs out the connections that are gone from the reloaded list, then logs in as
	 * loadAccounts does.
	 */
	public void reloadAccounts(boolean gateway, boolean reconnect) {
		ObjectList connected = new ObjectList();
		connected.addAll(getSettingsList());
		settingsManager.loadSettings();
		for (int i = 0; i < connected.size(); i++) {
			AccountSettings settings = (AccountSettings) connected.get(i);
			if (getSession(settings) != null && findSettings(settings) == null) {
				logout(settings, DisconnectReason.USER_ACTION);
			}
		}
		connected.release();
		dispatcher.fireAccountListChanged(tradingMode);
		loadAccounts(gateway, reconnect);
	}

	private void scheduleReconnect(AccountSettings settings) {
		if (reconnectTasks.get(settings) != null) {
			return;
		}
		ReconnectTask task = new ReconnectTask(this, settings);
		reconnectTasks.put(settings, task);
		TimerRegistry.getInstance().getGroup("OE").attachRepeating(task, RECONNECT_PERIOD, RECONNECT_PERIOD);
	}

	private void cancelReconnect(AccountSettings settings) {
		ReconnectTask task = (ReconnectTask) reconnectTasks.remove(settings);
		if (task != null) {
			task.cancel();
		}
	}

	private void cancelReconnects() {
		ObjectListView list = getSettingsList();
		for (int i = 0; i < list.size(); i++) {
			cancelReconnect((AccountSettings) list.get(i));
		}
	}

	/**
	 * The market data of the first connected session that serves it.
	 */
	public DataSetAccess getLiveData() {
		ObjectListView list = getSessions();
		for (int i = 0; i < list.size(); i++) {
			DataSetAccess data = ((TradingSession) list.get(i)).getDataSetAccess();
			if (data != null) {
				return data;
			}
		}
		return null;
	}

	public MdpService getLiveFeed() {
		ObjectListView list = getSessions();
		for (int i = 0; i < list.size(); i++) {
			MdpService feed = ((TradingSession) list.get(i)).getMdpService();
			if (feed != null) {
				return feed;
			}
		}
		return null;
	}

	public DomDataSource getLiveSource() {
		ObjectListView list = getSessions();
		for (int i = 0; i < list.size(); i++) {
			DomDataSource source = ((TradingSession) list.get(i)).getDomDataSource();
			if (source != null) {
				return source;
			}
		}
		return null;
	}

	// ///////////// LINKED (CONTROL BROKER) ACCOUNTS ////////////////////

	private SessionApi getApi(ContingentOrderInfo info) {
		TradingSession session = (info != null) ? getSession(info.getSettings()) : null;
		return (session != null) ? session.getApi() : null;
	}

	/**
	 * Asks the session to change the control of the linked account; false when it refuses or the
	 * account has no session.
	 */
	public boolean handleControl(ControlState control, ContingentOrderInfo info, String reason) {
		SessionApi api = getApi(info);
		if (api == null) {
			return false;
		}
		boolean accepted = api.checkControlChange(control, info, String.valueOf(control), reason);
		if (accepted) {
			dispatcher.fireControlBrokerAccountListChanged(tradingMode);
		}
		return accepted;
	}

	public boolean placeOrder(ControlState control, ContingentOrderInfo info, String reason) {
		return handleControl(control, info, reason);
	}

	/**
	 * Gives up the control of the linked account.
	 */
	public void cancelOrder(ContingentOrderInfo info) {
		handleControl(ControlState.LOSE_CONTROL, info, null);
	}

	public String getOrderStatusText(ContingentOrderInfo info) {
		SessionApi api = getApi(info);
		return (api != null) ? api.describeOrder(info) : null;
	}

	/**
	 * Adds the linked account that the server reports, or takes its new state.
	 */
	public void updateOrderFromServer(ContingentOrderInfo info, ConnectorType location) {
		if (info == null) {
			return;
		}
		ContingentOrderInfo known = accountsManager.findLinkedAccount(info.getName());
		if (known == null) {
			ObjectList added = new ObjectList(1);
			added.add(info);
			accountsManager.addOrdersFor(info.getSettings(), added.getView());
			return;
		}
		known.setLinked(info.getLinked());
		known.setControlBroker(info.getControlBroker());
		dispatcher.fireControlBrokerAccountListChanged(tradingMode);
	}

	// ///////////// CONTRA AND SPREAD ORDERS ////////////////////

	/**
	 * Declines the contra order with this key through its connection.
	 */
	public void removeOrderKey(OrderKey key, String source) {
		TradingSession session = (key != null) ? getSession(key.getSession()) : null;
		if (session == null || session.getApi() == null) {
			return;
		}
		session.getApi().cancelOrder(key);
	}

	/**
	 * Declines the orders of this spread through its connection.
	 */
	public void removeSpread(SpreadInfo spread, String source) {
		TradingSession session = (spread != null) ? getSession(spread.getLoginInfo()) : null;
		if (session == null || session.getApi() == null) {
			return;
		}
		ObjectListView orders = ordersManager.getOrders(null);
		for (int i = 0; i < orders.size(); i++) {
			CVSOrder order = (CVSOrder) orders.get(i);
			String id = order.getThisOrderId();
			if (id != null && (id.equals(spread.getSpreadId()) || id.equals(spread.getSecondaryId()))) {
				session.getApi().cancelOrder(order);
			}
		}
	}

	// ///////////// FEATURES ////////////////////

	private AdapterFeatures getFeatures(AccountSettings settings) {
		TradingSession session = getSession(settings);
		return (session != null) ? session.getFeatures() : null;
	}

	public boolean isActionAllowed(Contract contract, AccountDescription account, OrderFeature feature, OrderOrigin location) {
		AdapterFeatures features = (account != null) ? getFeatures(account.getSettings()) : null;
		return features != null && features.isExecutionInstructionSupported(contract, feature, location);
	}

	public boolean isActionAllowed(AccountSettings settings, OrderFeature feature, OrderOrigin location) {
		AdapterFeatures features = getFeatures(settings);
		return features != null && features.isExecutionInstructionSupported(null, feature, location);
	}

	public boolean isTifSupported(Contract contract, AccountDescription account, TimeInForce tif) {
		AdapterFeatures features = getFeatures(account.getSettings());
		return features != null && features.isLifetimeSupported(contract, tif);
	}

	public boolean isOrderTypeSupported(Contract contract, AccountDescription account, OrderType type) {
		AdapterFeatures features = getFeatures(account.getSettings());
		return features != null && features.isOrderTypeSupported(type, contract);
	}

	/**
	 * Whether the connection takes orders of this type at all, whatever the contract.
	 */
	public boolean isOrderTypeAllowed(AccountDescription account, OrderType type) {
		AdapterFeatures features = getFeatures(account.getSettings());
		return features != null && features.isDefaultOrderTypeSupported(type);
	}

	/**
	 * Whether working orders of this type can be cancelled or changed: the connection lists them
	 * among its override order types.
	 */
	public boolean canCancelOrderType(AccountDescription account, OrderType type) {
		AdapterFeatures features = getFeatures(account.getSettings());
		return features != null && features.isOverrideOrderTypeSupported(type);
	}

	// ///////////// ACTIVITY LISTENERS ////////////////////

	/**
	 * Listeners of the requests that the sessions of this account send: each is told of a request
	 * sent (onAdded), partly answered (onRemoved) and answered (onChanged).
	 */
	private final ObjectList activityListeners = new ObjectList();
	private SessionActivityListener sessionActivity;

	/**
	 * The first activity listener makes this account listen to the requests of its sessions.
	 */
	public void addListener(CVS.order.event.ItemListener2 listener) {
		synchronized (activityListeners) {
			activityListeners.add(listener);
			if (sessionActivity == null) {
				sessionActivity = new SessionActivityListener(this);
				dispatcher.addListener(sessionActivity);
				for (Object session : new java.util.ArrayList(sessions.values())) {
					sessionActivity.attach((TradingSession) session);
				}
			}
		}
	}

	public void removeListener(CVS.order.event.ItemListener2 listener) {
		activityListeners.removeIdentity(listener);
	}

	/**
	 * Tells the activity listeners of a request of a session; the request is the status payload.
	 */
	void fireActivity(CVS.order.event.StatusHolder status) {
		if (status == null || status.getState() == null || isReleased2()) {
			return;
		}
		Object[] listeners;
		synchronized (activityListeners) {
			listeners = new Object[activityListeners.size()];
			for (int i = 0; i < listeners.length; i++) {
				listeners[i] = activityListeners.get(i);
			}
		}
		for (Object o : listeners) {
			CVS.order.event.ItemListener2 listener = (CVS.order.event.ItemListener2) o;
			if (listener == null) {
				continue;
			}
			try {
				switch (status.getState()) {
				case REQUEST_SENT:
					listener.onAdded(status.getPayload());
					break;
				case RESPONSE_PARTIALLY_RECEIVED:
					listener.onRemoved(status.getPayload());
					break;
				case RESPONSE_RECEIVED:
					listener.onChanged(status.getPayload());
					break;
				}
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "OE - activity listener failed");
			}
		}
	}

	private final OrderDirectory orderDirectory = new OrderDirectory();

	@Override
	public OrderDirectory getOrderDirectory() {
		return orderDirectory;
	}
}
