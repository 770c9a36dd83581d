/*
 * Keeps one process-wide connection to the quote server and routes everything through it. A lazily
 * created singleton owns a ProxiedSession, the host settings, the login state and the service
 * handlers. Login builds a request node that describes the user and the client machine, sends it
 * over the session and, on success, initialises the handlers: contracts and entitlements first,
 * then two batches that run concurrently. Logout, a lost connection and reconnection clear, skip
 * or reload the same handlers in a fixed order. Messages handed to onValidated go to the first
 * handler that claims them, and setStatus reports each ConnectionState change to the state
 * listeners.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.PlatformType;
import CVS.Provisioning;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.acknowledgement.SubscriptionAcknowledgement;
import CVS.auth2.JwtToken;
import CVS.A.logs.ConnectionManager;
import CVS.A.logs.LogsServer;
import CVS.collections.ObjectList;
import CVS.connection.Options;
import CVS.connection.StateListener;
import CVS.connection.ValidationCallback;
import CVS.connection.ValidationContext;
import CVS.i18n.Messages;
import CVS.orderentry4.RedirectConfig;
import CVS.util.BrowserHelper;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.LogCategory;
import CVS.util.LogDestination;
import CVS.util.LogManager2;
import CVS.util.MemoryTool;
import CVS.util.SwingUtils;
import CVS.util.TaskRunner;
import CVS.util.UrlBuilder;
import CVS.xml.XmlNode;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

/**
 * The one instance registers itself with its own session as both callback and listener, so session
 * events come back into onValidated, onStart, onUpdate and onEnd of the same object that sends the
 * requests.
 */
public class ServerAPI implements ConnectableQuoteSource, ReloadListener, StateListener, ValidationCallback
{
	/**
	 * Declared volatile so that the unlocked null check in getInstance sees an instance that
	 * createInstance published from another thread.
	 */
	private static volatile ServerAPI instance = null;

	/**
	 * The prefered method we use to access the API.
	 *
	 * @return server api instance.
	 */
	public static ServerAPI getInstance()
	{
		// Double-checked creation: the outer check skips the lock once the instance exists, and
		// the inner check under the lock stops two threads that both saw null from each building
		// one. createInstance takes the same class lock again, which Java allows because monitors
		// are reentrant.
		if(instance == null)
		{
			synchronized(ServerAPI.class)
			{
				if(instance == null)
				{
					return createInstance();
				}
			}
		}

		return instance;
	}

	/**
	 * Class names of outside callers recorded by createInstance, one per call. releaseInstance
	 * removes one matching entry, so the names left over are callers that created or fetched the
	 * instance without releasing it.
	 */
	private static ObjectList instanceLog = new ObjectList(1);
	
	/**
	 * Class names of callers of releaseInstance for which instanceLog held no matching entry.
	 */
	private static ObjectList releaseLog = new ObjectList(1);
	
    private static boolean isDebugMode()
    {
        // this method is used for debugging purposes only
        return false;
    }
	
	/**
	 * Unlike getInstance, this takes the class lock on every call and records its caller each
	 * time. It builds the instance only when none exists and otherwise returns the current one.
	 */
	public static ServerAPI createInstance() {
		
		synchronized(ServerAPI.class)
		{
			// trace the callers of the API
			{
				// The outside caller is the frame that follows a ServerAPI frame and does not
				// itself belong to ServerAPI. When the call comes through getInstance, the
				// getInstance frame is the one that matches, so the name recorded is the class
				// that called getInstance.
				StackTraceElement [] callStack = Thread.currentThread().getStackTrace();
				StringBuffer callInfo = new StringBuffer();
				callInfo.append("CVSServerAPI ");
				// Upper case marks the call that actually builds the instance, and lower case
				// marks calls that find one already there.
				callInfo.append( (instance == null) ? "created".toUpperCase() : "created");
				boolean userFound = false;
				for(int i=0; i<callStack.length; i++)
				{
					if(callStack[i].getClassName().equals(ServerAPI.class.getName())
						&& i+1 < callStack.length
						&& !callStack[i+1].getClassName().equals(ServerAPI.class.getName()))
					{
						StackTraceElement user = callStack[i+1];
						// Only the first outside caller goes into instanceLog, while the trace
						// text lists every match.
						if(userFound == false)
						{
							userFound = true;
							instanceLog.add(user.getClassName());
						}
						callInfo.append("\n - ");
						callInfo.append(user.getClassName());
						callInfo.append(", line "+user.getLineNumber());
					}
				}
				// isDebugMode returns false, so the trace text is built and then dropped without
				// being printed.
				if(isDebugMode())
				{
					ConsoleLogger.println(callInfo);
				}
			}

			if(instance == null)
			{
				// instance is assigned before initServices runs, so a getInstance call made while
				// the handlers are being built returns this object instead of starting a second
				// creation.
				instance = new ServerAPI();
				instance.initServices();
			}
		}
		return instance;
	}

	/**
	 * Shuts down the current instance's services and clears the singleton, so the next getInstance
	 * or createInstance builds a fresh one with a new session.
	 */
	public static void releaseInstance() {
		
		ServerAPI server = null;
		synchronized(ServerAPI.class)
		{	
			// trace the callers of the API
			{
				StackTraceElement [] callStack = Thread.currentThread().getStackTrace();
				StringBuffer callInfo = new StringBuffer();
				callInfo.append("CVSServerAPI ");
				callInfo.append( (instance != null) ? "released".toUpperCase() : "released");
				boolean userFound = false;
				for(int i=0; i<callStack.length; i++)
				{
					// The caller of the first ServerAPI frame is looked up in instanceLog. A match
					// removes exactly that one entry; a caller with no entry is added to
					// releaseLog instead.
					if(callStack[i].getClassName().equals(ServerAPI.class.getName()))
					{
						StackTraceElement user = callStack[i+1];
						if(userFound == false)
						{
							userFound = true;
							int pos = instanceLog.indexOfEqual(user.getClassName());
							if(pos < 0)
							{
								releaseLog.add(user.getClassName());
							}
							else
							{
								instanceLog.removeRange(pos, 1);
							}
						}
						callInfo.append("\n - ");
						callInfo.append(user.getClassName());
						callInfo.append(", line "+user.getLineNumber());
					}
				}
				if(isDebugMode())
				{
					ConsoleLogger.println(callInfo);
				}
			}

			// The instance is taken under the lock, but its services are released outside it, so
			// threads waiting on the class lock are not held up while the handlers shut down.
			// Until the field is cleared below, getInstance still returns the instance that is
			// being released.
			server = instance;
		}
		if(server != null)
		{
			server.releaseServices();
		}
		synchronized(ServerAPI.class)
		{
			// Cleared under the lock so that the next createInstance sees null and builds a new
			// instance.
			instance = null;
		}
	}

	/**
	 * Acquired from LogsServer in the constructor and handed back in releaseServices. Settings
	 * reads and uploads go through it only while it reports connected.
	 */
	private LogsServer accessRights;
	
	private ProxiedSession connection;
	private ServerConfig2 hostConfig;
	
	/**
	 * The credentials given to the last doLogin call. onUpdate and both redirect paths log in
	 * again with them.
	 */
	private AuthConfig loginInfo;
	
	/**
	 * The userId attribute of the message in the last successful login reply.
	 */
	private String sessionId;
	/**
	 * Set from the result at every exit of doLogin and cleared by logout and onStart. Outside
	 * mobile builds, requestQuote and requestQuoteWith send nothing while it is false. Several
	 * paths raise it briefly so that logout, which returns early when it is false, will still send
	 * its request.
	 */
	private boolean loggedIn;
	/**
	 * ConnectionListeners that are told about errors, warnings, alerts, reconnects, disconnects,
	 * reloads and synchs. The list is walked by index and null slots are skipped.
	 */
	private Vector listeners;
	
	/**
	 * Per-name bookkeeping for settings files: which names are loading, their cached copies and
	 * the backup used by loadSettingsDefault and hasSettings.
	 */
	private SettingsManager requestCache;
	
	private NewsApi2 newsHandler;

	private MessageRouter messageRouter;
	
	/**
	 * Left package-visible, unlike most handlers, and also handed out by getQuoteHandler.
	 */
	QuotesApi quoteHandler;
	
	DomApi domHandler;
	private RfqApi rfqHandler;
	private BlockTradeApi tradeHandler;
	private EqvApi equivalentHandler;
	private UserDataHandler userDataHandler;
	private ChartApi chartHandler;
	private UserLoginApi customerHandler;
	private HistoricalApi pricingHandler;
	private ContractsApi contractsAPI;
	private SpecializedSnapshotApi accountHandler;
	private EventLogger alertSender;
	private OrderEntryCodesApi orderEntryCodes;
	private CurrencyApi perpetualsAPI;
	private ProviderCatalog marketAPI;
	
	/**
	 * True while onUpdate logs in again after a reconnect; read by isReady.
	 */
	private boolean reconnecting;

	/**
	 * True while reset runs reconnect; read by isReady.
	 */
	private boolean restarting;
	
	/**
	 * Reset at the start of each doLogin and loaded from the reply in handleLoginResponse.
	 */
	private ServerConfig sessionState;
	
	private PriceGrowthApi sessionInfo;

	/**
	 * Serves as both the lock and the cancel check for reloadAll. onStart calls update on it when
	 * the connection drops.
	 */
	private LoadState reloadTasks;
	
	/**
	 * Builds the parts that live as long as the instance: the temp directory, the host settings
	 * loaded from storage, the session built on them, and the listener lists. statusListeners must
	 * exist before the final setStatus, which iterates it. That first status has no predecessor,
	 * so it is not logged.
	 */
	private ServerAPI()
	{
		TempDirManager.ensureInstance();
		sessionState = new ServerConfig();
		alertSender = new EventLogger();
		hostConfig = new ServerConfig2();
		// The settings are loaded before the session is built, because ProxiedSession takes
		// hostConfig in its constructor.
		hostConfig.load();
		connection = new ProxiedSession(hostConfig, LogManager2.getInstance().getLogger(LogCategory.CBOX));
		// Registers this object as the session's callback. releaseServices removes it before the
		// session is released.
		connection.addCallback(this);
		loggedIn = false;
		listeners = new Vector<>(1);
		statusListeners = new ObjectList(1);
		accessRights = LogsServer.acquire();
		requestCache = new SettingsManager();
		reloadTasks = new LoadState(this);
		synchTasks = new SyncTracker();
		setStatus(ConnectionState.IDLE);
	}
	
	/**
	 * Runs once, right after the constructor, inside createInstance. MessageRouter is handed
	 * newsHandler and the session, so both must exist before it is built. notificationHub is built
	 * last and is given this instance.
	 */
	private void initServices()
	{
		newsHandler = new NewsApi2();
		messageRouter = new MessageRouter(newsHandler, connection);
		domHandler = new DomApi();
		customerHandler = new UserLoginApi();
		pricingHandler = new HistoricalApi();
		contractsAPI = new ContractsApi();
		accountHandler = new SpecializedSnapshotApi();
		quoteHandler = new QuotesApi();
		orderEntryCodes = new OrderEntryCodesApi();
		rfqHandler = new RfqApi();
		tradeHandler = new BlockTradeApi();
		equivalentHandler = new EqvApi();
		userDataHandler = new UserDataHandler();
		chartHandler = new ChartApi();
		perpetualsAPI = new CurrencyApi();
		sessionInfo = new PriceGrowthApi();
		marketAPI = new ProviderCatalog();
		notificationHub = new NotificationHub(this);
	}
	
	/**
	 * Handlers go first and notificationHub leads them. The LogsServer handle is returned between
	 * the two handler groups. The session follows, with its callback removed before release, then
	 * the host settings and the objects from the constructor, with TempDirManager disposed last to
	 * pair with ensureInstance.
	 */
	private void releaseServices()
	{		
		notificationHub.release();
		marketAPI.release();
		perpetualsAPI.release();
		chartHandler.release();
		userDataHandler.release();
		equivalentHandler.release();
		tradeHandler.release();
		rfqHandler.release();
		
		LogsServer.releaseInstance(accessRights);
		accessRights = null;
		
		quoteHandler.release();
		domHandler.release();
		customerHandler.release();
		pricingHandler.release();
		contractsAPI.release();
		accountHandler.release();
		messageRouter.release();
		newsHandler.release();
		
		requestCache.clearSettings();
		connection.removeCallback(this);
		connection.release();
		hostConfig.release();
		alertSender.release();
		
		getSessionInfo().release();
		
		synchTasks.release();
		
		listeners.clear();
		
		statusListeners.clear();
		
		sessionState.release();
		
		TempDirManager.disposeInstance();
	}
	
	/**
	 * Only forwards onWorkspaceSaved to the session. With no session the problem is reported
	 * rather than thrown.
	 */
	public void connectSocket() {
		
		if(connection != null) {
			connection.onWorkspaceSaved();
		}
        else
        {
            ErrorReporter.report(new NullPointerException("ControlerboxConnection cannot be null"), getClass());
        }
	}

	public ServerConfig getSessionState() {
		return sessionState;
	}

	/**
	 * Opens the session on whatever hostConfig holds at this moment; it sends no login request
	 * itself. This object is registered as a listener before opening and removed again if the open
	 * fails. The return value is whether open succeeded.
	 */
	public  boolean loginWithCurrentCredentials() {
		
		setStatus(ConnectionState.CONNECTING);
		
		connection.addListener(this);
		boolean opened = connection.open();
		
		if(!opened) {
			connection.removeListener(this);
			setStatus(ConnectionState.UNABLE_TO_CONNECT);
		}
		else {
			setStatus(ConnectionState.CONNECTED);
		}
		
		return opened;
	}
	
	/**
	 * Returns at once when the status is IDLE or DISCONNECTED, so a second call does nothing.
	 * Otherwise automatic reconnect is switched off before the session is closed, and the status
	 * passes through DISCONNECTING to DISCONNECTED.
	 */
	public void disconnect() {
		
		ConnectionState s = getState();
		if(s == ConnectionState.IDLE || s == ConnectionState.DISCONNECTED) return;
		
		setStatus(ConnectionState.DISCONNECTING);
		
		connection.disableReconnect();
		connection.close();
		connection.removeListener(this);
		
		setStatus(ConnectionState.DISCONNECTED);
	}

	/**
	 * Runs whatever the current status is. It closes, reopens and turns automatic reconnect back
	 * on. If the session is open afterwards, onUpdate logs in again with the stored credentials
	 * and reloads the handlers; otherwise the status ends at UNABLE_TO_CONNECT.
	 */
	public void reconnect() {
		
		setStatus(ConnectionState.DISCONNECTING);
		
		connection.disableReconnect();
		connection.close();
		connection.removeListener(this);
		
		setStatus(ConnectionState.DISCONNECTED);
		
		setStatus(ConnectionState.RECONNECTING);

		connection.addListener(this);
		connection.open();
		connection.enableReconnect();
		
		// Success is read from isOpen, because the return value of open is not kept here.
		if(connection.isOpen()) {
			onUpdate();
		}
		else {
			connection.removeListener(this);
			setStatus(ConnectionState.UNABLE_TO_CONNECT);
		}
	}
	
	public void addListener(ConnectionListener listener)
	{
		listeners.addElement(listener);
	}

	public void removeListener(ConnectionListener listener)
	{
		listeners.removeElement(listener);
	}
	
	/**
	 * Each listener is called inside its own try, so one that throws is reported and the rest are
	 * still called. This path is used for 1xx server messages.
	 */
	private void errorReceived(String errorText)
	{
		ConnectionListener listener;

		for(int i=0; i<listeners.size(); i++)
		{
			listener = (ConnectionListener)listeners.elementAt(i);
			if(listener != null)
			{
			  try
			  {
				  listener.errorReceived(errorText);
			  }
			  catch(Exception e)
			  {
				  ErrorReporter.report(e, getClass(), "Server / CVSServerAPI - errorReceived");
			  }
			}
		}
	}

	/**
	 * Same pattern as errorReceived, used for 8xx server messages.
	 */
	private void warningReceived(String warningText)
	{
		ConnectionListener listener;
		for(int i=0; i<listeners.size(); i++)
		{
			listener = (ConnectionListener)listeners.elementAt(i);
			if(listener != null)
			{
				try
				{
					listener.warningReceived(warningText);
				}
				catch(Exception e)
				{
					ErrorReporter.report(e, getClass(), "Server / CVSServerAPI - warningReceived");
				}
			}
		}
	}

	/**
	 * Same pattern as errorReceived, used for 9xx server messages.
	 */
	private void alertReceived(String alertText)
	{
		ConnectionListener listener;

		for(int i=0; i<listeners.size(); i++)
		{
			listener = (ConnectionListener)listeners.elementAt(i);
			if(listener != null)
			{
				try
				{
					listener.alertReceived(alertText);
				}
				catch(Exception e)
				{
					ErrorReporter.report(e, getClass(), "Server / CVSServerAPI - alertReceived");
				}
			}
		}
	}
	
	@Override
	public void onEnd() {
		// Reports the failed reconnect as an event, stops listening to the session and leaves the
		// status at UNABLE_TO_CONNECT. Nothing is retried from here.
		EventReporter.report("Reconnect failed", getClass(), "Unable to reconnect to server !", LogCategory.CBOX);

		connection.removeListener(this);
		
		setStatus(ConnectionState.UNABLE_TO_CONNECT);
	}
	
	/**
	 * Called when the session has reconnected:
	 * attempts to login again and, on success,
	 * notifies all listeners and reloads the services.
	 */
	@Override
	public void onUpdate() {
		
		setStatus(ConnectionState.RECONNECTED);
		
		// Raised for the whole relogin so that isReady reports true. It is lowered after the
		// catch, so an exception cannot leave it set.
		reconnecting = true;
		try {
			// attempt to relogin 
			setStatus(ConnectionState.LOGGING_IN);
			
			// With reconnect true, doLogin leaves out the password verify attribute, sends
			// reconnected=true and skips the licence prompt for id 207. The credentials are those
			// stored by the last login.
			LoginResult loginResult = doLogin(loginInfo, true, null);
			if (!loginResult.isSuccess()) {
				setStatus(ConnectionState.UNABLE_TO_LOGIN);
				// disconnect then moves the status on from UNABLE_TO_LOGIN through DISCONNECTING
				// to DISCONNECTED.
				disconnect();
				String message = "Invalid user name and password when reconnected to server : "
								 + getUserName();
			
				connection.getLog().log("events", message);

			} else {
				setStatus(ConnectionState.LOGGED_IN);
				setStatus(ConnectionState.RELOADING);
				
				ConnectionListener listener;
				
				// Listeners hear reconnected before reloadAll starts, so they run before the
				// handlers have reloaded.
				for(int i=0; i<listeners.size(); i++) {
					listener = (ConnectionListener)listeners.elementAt(i);
					if(listener != null) {
					  try {
						  listener.reconnected();
					  }
					  catch(Exception e) {
						  ErrorReporter.report(e, getClass(), "Server / CVSServerAPI - reconnected");
					  }
					}
				}	
				reloadAll();
				
				// RUNNING is set even when reloadAll returned early because its reload was
				// cancelled.
				setStatus(ConnectionState.RUNNING);
				
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "reconnected");
		}
		reconnecting = false;
	}

	@Override
	public void onStart() {
		
		// Handles a dropped connection: the status goes DISCONNECTED then UNLOADING, login state
		// is dropped, reloadTasks and synchTasks are updated and finished, every handler is
		// skipped, LogsServer disconnects and listeners hear disconnected. The status then settles
		// on RECONNECTING if the session is retrying, or on DISCONNECTED otherwise.
		setStatus(ConnectionState.DISCONNECTED);
		
		setStatus(ConnectionState.UNLOADING);
		
		loggedIn = false;
		
		reloadTasks.update();
		synchTasks.finish();
		
		skipAll();
		
		LogsServer.disconnect();
		
		for(int i=0; i<listeners.size(); i++) {
			ConnectionListener listener = (ConnectionListener)listeners.elementAt(i);
			if(listener != null) {
				try {
					listener.disconnected();
				}
				catch (Exception e) {
					ErrorReporter.report(e, getClass(), "Server / CVSServerAPI - disconnected");
				}
			}
		}
		if (connection != null && connection.isReconnecting()) {
			setStatus(ConnectionState.RECONNECTING);
		}
		else {
			setStatus(ConnectionState.DISCONNECTED);
		}
	}

	// while paused, incoming messages are only dispatched through pushUpdate
	private boolean dispatchPaused = false;
	/**
	 * pause dispatch
	 */
	public void pauseDispatch() {
		
		// While paused, onValidated drops every message and only pushUpdate delivers. Nothing is
		// queued here, so a message that arrives during the pause through onValidated is not
		// delivered later.
		dispatchPaused = true;
	}
	
	/**
	 * Resume dispatch messages
	 */
	public void resumeDispatch() {
		
		// Turns normal delivery back on, then runs synchAll on the calling thread, which takes
		// contracts and all handlers through a synch and tells listeners synched.
		dispatchPaused = false;
		
		synchAll();
	}

	/**
	 * Dispatches a message while the normal dispatching is paused.
	 * @param message - xml node message to inject
	 */
	public void pushUpdate(XmlNode message) {
		
		// Ignored unless dispatch is paused, so onValidated and pushUpdate never both deliver at
		// the same time.
		if(!dispatchPaused)
			return;
		
		dispatchMessage(message);
	}
	
	@Override
	public void onValidated(XmlNode message) {
		
		if(dispatchPaused)
			return;
			
		dispatchMessage(message);
	}
	
	private void dispatchMessage(XmlNode message) {
		
		// Routing asks the handlers in a fixed order and gives the message to the first one that
		// claims it; no later checks are made. Quote and DOM ownership are checked on the node
		// itself, the other branches on its code.
		if(message == null) return;
		
		if(quoteHandler.ownsEntry(message)) {
			
			// Each branch times its handler. A call over 100 ms is reported locally, but only in
			// development or test builds. A handler taking 150 ms gives delay 150 > 100 and
			// reports "debug: quote(150): long delay in handling" together with the full node
			// text.
			long threshold = 100;
			
			long ts0 = System.currentTimeMillis();
			
			quoteHandler.dispatchEntry(message);
			
			long ts1 = System.currentTimeMillis();
			
			long delay = ts1 - ts0;
			
			if(delay > threshold && ProductConfig.isDevelOrTest()) {
				String info = "node:"+message.toString();
				EventReporter.report("debug: quote("+delay+"): long delay in handling", getClass(), info, LogDestination.LOCAL);
			}
		}
		else if(domHandler.isSubscribed(message)) {
			
			long threshold = 100;
			
			long ts0 = System.currentTimeMillis();
			
			domHandler.pushUpdate(message);
			
			long ts1 = System.currentTimeMillis();
			
			long delay = ts1 - ts0;
			
			if(delay > threshold && ProductConfig.isDevelOrTest()) {
				String info = "node:"+message.toString();
				EventReporter.report("debug: dom("+delay+"): long delay in handling", getClass(), info, LogDestination.LOCAL);
			}
		}
		else if(message.getCode().equals("news-message")) {
			
			long threshold = 100;
			
			long ts0 = System.currentTimeMillis();
			
			newsHandler.inject(message);
			
			long ts1 = System.currentTimeMillis();
			
			long delay = ts1 - ts0;
			
			if(delay > threshold && ProductConfig.isDevelOrTest()) {
				String info = "node:"+message.toString();
				EventReporter.report("debug: news("+delay+"): long delay in handling", getClass(), info, LogDestination.LOCAL);
			}
		}
		else if(rfqHandler.supportsType(message.getCode())) {
			
			long threshold = 100;
			
			long ts0 = System.currentTimeMillis();
			
			rfqHandler.bufferUpdate(message);
			
			long ts1 = System.currentTimeMillis();
			
			long delay = ts1 - ts0;
			
			if(delay > threshold && ProductConfig.isDevelOrTest()) {
				String info = "node:"+message.toString();
				EventReporter.report("debug: rfq("+delay+"): long delay in handling", getClass(), info, LogDestination.LOCAL);
			}
		}
		else if(tradeHandler.isBtTopic(message.getCode())) {
			
			long threshold = 100;
			
			long ts0 = System.currentTimeMillis();
			
			tradeHandler.enqueue(message);
			
			long ts1 = System.currentTimeMillis();
			
			long delay = ts1 - ts0;
			
			if(delay > threshold && ProductConfig.isDevelOrTest()) {
				String info = "node:"+message.toString();
				EventReporter.report("debug: bt("+delay+"): long delay in handling", getClass(), info, LogDestination.LOCAL);
			}
		}
		else if(equivalentHandler.isForwardTopic(message.getCode())) {
			
			long threshold = 100;
			
			long ts0 = System.currentTimeMillis();
			
			equivalentHandler.handleMessage(message);
			
			long ts1 = System.currentTimeMillis();
			
			long delay = ts1 - ts0;
			
			if(delay > threshold && ProductConfig.isDevelOrTest()) {
				String info = "node:"+message.toString();
				EventReporter.report("debug: eqv("+delay+"): long delay in handling", getClass(), info, LogDestination.LOCAL);
			}
		}
		else if(userDataHandler.isUserDataTopic(message.getCode())) {
			
			long threshold = 100;
			
			long ts0 = System.currentTimeMillis();
			
			userDataHandler.handleUpdate(message);
			
			long ts1 = System.currentTimeMillis();
			
			long delay = ts1 - ts0;
			
			if(delay > threshold && ProductConfig.isDevelOrTest()) {
				String info = "node:"+message.toString();
				EventReporter.report("debug: uds("+delay+"): long delay in handling", getClass(), info, LogDestination.LOCAL);
			}
		}
		else if(contractsAPI.isTradingMonthsCommand(message.getCode())) {
			
			long threshold = 100;
			
			long ts0 = System.currentTimeMillis();
			
			contractsAPI.handleServerMessage(message);
			
			long ts1 = System.currentTimeMillis();
			
			long delay = ts1 - ts0;
			
			if(delay > threshold && ProductConfig.isDevelOrTest()) {
				String info = "node:"+message.toString();
				EventReporter.report("debug: contracts("+delay+"): long delay in handling", getClass(), info, LogDestination.LOCAL);
			}
		}
		else if(orderEntryCodes.isReloadMessage(message.getCode())) {
			
			long threshold = 100;
			
			long ts0 = System.currentTimeMillis();
			
			orderEntryCodes.onReloadUpdate(message);
			
			long ts1 = System.currentTimeMillis();
			
			long delay = ts1 - ts0;
			
			if(delay > threshold && ProductConfig.isDevelOrTest()) {
				String info = "node:"+message.toString();
				EventReporter.report("debug: oe codes("+delay+"): long delay in handling", getClass(), info, LogDestination.LOCAL);
			}
		}
		// for heart beat check server time
		else if(message.getCode().equals("hb")) {
            
            // gmtTS is whole seconds and gmtMS the millisecond part. gmtTS=1700 with gmtMS=250
            // gives 1700*1000+250 = 1700250 ms for setClockSkew. A missing attribute skips the
            // update, and a value that does not parse is reported.
            String timeSeconds = message.getAttribute("gmtTS");
            String timeMiliSeconds = message.getAttribute("gmtMS");
            
            if(timeSeconds != null && timeMiliSeconds != null) {
            
	            try {
	            	
	            	long serverTimeSeconds = Long.parseLong(timeSeconds);
                    long serverTimeMiliSeconds = Long.parseLong(timeMiliSeconds);
                    
                    long serverTime = (serverTimeSeconds * 1000) + serverTimeMiliSeconds;
                    
                    ServerTime.getInstance().setClockSkew(serverTime);
	            }
	            catch (Throwable t) {
	            	ErrorReporter.report(t, getClass(), "synchronize timestamp");
				}
            }
		}
		// handle the user login notifications
		else if(message.getCode().equals("login_notification")) {
			
			long threshold = 100;
			
			long ts0 = System.currentTimeMillis();
			
			customerHandler.onUserLogin(message);
			
			long ts1 = System.currentTimeMillis();
			
			long delay = ts1 - ts0;
			
			if(delay > threshold && ProductConfig.isDevelOrTest()) {
				String info = "node:"+message.toString();
				EventReporter.report("debug: users login notification("+delay+"): long delay in handling", getClass(), info, LogDestination.LOCAL);
			}
		}
		else if("message".equals(message.getCode())) {

			// id is the numeric code of the message and string is its text. A message without text
			// is dropped before the code is read.
			String id = message.getAttribute("id");
			String string = message.getAttribute("string");

			if (string == null) {
				return;
			}
			
			try
			{
				int code = Integer.parseInt(id);
				
				// The hundreds digit picks the kind: id 104 gives 104/100 = 1, an error; 8xx are
				// warnings and 9xx are alerts; any other code is ignored. A missing or non-numeric
				// id makes parseInt throw into the empty catch, so the message is ignored.
				switch (code / 100) 
				{
				    // The text names the server in use: the alternate host and port when
				    // getLastVersion() is 2, the primary ones otherwise. The session is closed and
				    // onStart run directly, then the event is reported and logged, the DOM, login
				    // notifications, futures and market table are reset, and finally listeners
				    // receive the error text.
				    case 1:
				    	// Received error
				    	String errorText = "Disconnected from: "
				    		 + ((hostConfig.getLastVersion() == 2) ? hostConfig.getAlternateHost() : hostConfig.getPrimaryHost()) 
				    		 + ":" 
				    		 + ((hostConfig.getLastVersion() == 2) ? hostConfig.getAlternatePort() : hostConfig.getPrimaryPort())
				    		 + " because of message:" + string;				
				    	// Disconnect from the server
				    	disconnect();
				    	
				    	// Notify server api for the disconnection
				    	onStart();
						
						EventReporter.report(errorText, getClass(), errorText, LogCategory.CBOX);
						
						alertSender.logEvent((byte) 0, (byte) 0, "Disconnect from server", errorText);
						
						domHandler.disconnectFromServer();
						
						customerHandler.resetNotified();
						
						quoteHandler.resetFutures();
						
						marketAPI.clearTable();
						
						// report error
				    	errorReceived(string);
				    	break;
				
					case 8:
						warningReceived(string);
						break;
				
					case 9:
						alertReceived(string);
				    	break;
			
					default:break;
				}
			}
			catch(Throwable t) {
				// ignore malformed system messages
			}
		}
		else if(message.getCode().equals("messages") && !ProductConfig.isConsoleOrServlet()) {
			
			// In console or servlet builds this condition is false, so a "messages" node falls
			// through to the registered filters instead of being shown.
			try {
				// display all messages within the same dialog
				MessageManager messageManager = MessageManager.getInstance();
				MessageHolder messageModel = null;
				
				// get the titles first
				HashSet<String> titles = collectTitles(message);
				
				String title = null;
				
				// keep the last non null title
				for(String eachTitle : titles) {
					if(eachTitle == null) continue;
					title = eachTitle;
				}
				
				messageModel = messageManager.createHtmlModel(message, title);
				
				SystemMessageTask messagesTask = new SystemMessageTask(this, messageModel);
				
				messagesTask.start();
			}
			catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "display system messages");
			}
		}
		// pass any other message to the registered filters
		else if(systemListeners != null) {
			// Filters are asked in the order they were added. The first whose accept returns true
			// ends the loop, so later filters never see that message. A message no filter accepts
			// is dropped.
			for (int i = 0; i < systemListeners.size(); i++) {
				SettingsFilter filter = (SettingsFilter)systemListeners.get(i);
				if(filter.accept(message)) {
					break;
				}
			}
		}
	}

	/**
	 * Context-carrying messages are left unhandled; only onValidated feeds dispatchMessage.
	 */
	@Override
	public void onValidationWithContext(XmlNode node, ValidationContext context) {
	}
	
	public void addFilter(SettingsFilter listener) {
		
		// The list is built on first use, and dispatchMessage checks it for null before looking at
		// filters.
		if(systemListeners == null) {
			systemListeners = new ObjectList(1);
		}
		systemListeners.add(listener);
	}
	
	/**
	 * @param filter
	 * Disengages the filter
	 */
	public void removeFilter(SettingsFilter filter) {
		
		if(systemListeners == null) return;
		
		systemListeners.remove(filter);
		
		// The list is dropped when its last filter goes, so dispatchMessage skips the filter loop
		// entirely.
		if(systemListeners.size() == 0) {
			systemListeners.clear();
			systemListeners = null;
		}
	}
	
	/**
	 * Check if we are currently logging in
	 * @return boolean - true if we are logging in
	 */
	public boolean isLoggingIn() {
		
		// True from the moment the AltDataStartTask is created at the end of a successful login
		// until it reports finished. It is false before any login.
		return !(keepAliveThread == null || keepAliveThread.isFinished());
	}
	
	/**
	 * Perform a login!
	 * @param _loginInfo - the info needed for this login
	 * @param callback - the callback to notify with log status
	 * @return result - the exhaustive result of the login
	 */
	public LoginResult login(AuthConfig _loginInfo, ProgressReporter callback) {
		
		LoginResult result = null;
		
		// do the login
		try {
			/// logging in
			setStatus(ConnectionState.LOGGING_IN);

			// doLogin sets loggedIn from its result, and the branch below tests that flag rather
			// than the result.
			result = doLogin(_loginInfo, false, callback);
			
			// login succeded
			if(loggedIn) {
				
				// logged in
				setStatus(ConnectionState.LOGGED_IN);
				
				// loading
				setStatus(ConnectionState.LOADING);
				
				// Paired with DelayedIceWarning.suppress in logout.
				DelayedIceWarning.reset();
				
				// The handlers are initialised before the AltDataStartTask is created and before
				// the status reaches RUNNING.
				initAll_(callback);
				
				keepAliveThread = new AltDataStartTask(this);
				keepAliveThread.start();

				// running
				setStatus(ConnectionState.RUNNING);
			}
			else {
				// record unsuccessful attempt to login
				setStatus(ConnectionState.UNABLE_TO_LOGIN);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Server API - login");
		}

		// force a default result when the login
		// fails in any manner
		if(result == null) {
			// A Throwable thrown before doLogin returns leaves result null. The caller still gets
			// a non-null result.
			result = LoginResult.unspecified();
		}
		
		return result;
	}

	/**
	 * Builds and sends the login request and turns the reply into a LoginResult. Redirects are
	 * followed by the redirect methods, which call doLogin again on the new session. Every exit
	 * sets loggedIn from the result it returns, including the early return for null credentials.
	 */
	private LoginResult doLogin(AuthConfig _loginInfo, boolean reconnect, ProgressReporter callback) {
		
		XmlNode response = null;
		LoginResult result = null;
		
		try {
			// Reset first, so that a failed login leaves no data from an earlier session.
			sessionState.reset();
			
			// Stored before the null check, so a null argument also clears the credentials that
			// onUpdate and the redirect paths reuse.
			loginInfo = _loginInfo;
	
			XmlNode request = null;
			XmlNode login = null;
			
			String key;
			
			if(loginInfo == null) {
				result = LoginResult.unspecified();
				loggedIn = result.isSuccess();
				return result;
			}
	
			request = new XmlNode("request");
	
			login = new XmlNode("login");
			
			JwtToken twoFa = loginInfo.getKeycloakConfig();
			
			// A token login sends the fixed user name KC with the access token as the password. In
			// that case the realm, the secret, the hash version and the verify attribute are not
			// sent.
			if (twoFa != null) {
				login.setAttribute("userName", "KC");
				XmlNode c = new XmlNode("password");
				c.setCdata(twoFa.getAccessToken());
				login.addChild(c);
				
			} else {
				login.setAttribute("userName", loginInfo.getRealm());
				
				key = loginInfo.getSecret();
		
				// A null or empty secret sends no password child at all. MD5CRYPTED secrets are
				// lower-cased and tagged version 1, BCRYPTED ones are tagged version 2, and other
				// schemes carry no version attribute.
				if (key != null && (!key.isEmpty())) {
					XmlNode c = new XmlNode("password");
					
					if (loginInfo.getServer() == HashScheme.MD5CRYPTED) {
						key = key.toLowerCase();
					}
					c.setCdata(key);
					
					// add verification when not reconnecting
					if(reconnect == false && loginInfo.getOrigin() != null) {
						c.setAttribute("verify", loginInfo.getOrigin());
					}
					
					if (loginInfo.getServer() == HashScheme.MD5CRYPTED) {
						c.setAttribute("version", "1");
					} else if (loginInfo.getServer() == HashScheme.BCRYPTED) {
						c.setAttribute("version", "2");
					}
					login.addChild(c);
				}
			}
			
			String userToken = PasswordCipher.getInstance().getEncryptedPassword();
			
			// When PasswordCipher holds a value, a pbkdf2 child is added next to either kind of
			// password.
			if (userToken != null) {
						
				XmlNode c = new XmlNode("pbkdf2");
				c.setCdata(userToken);
				login.addChild(c);
			}
			
			// send language
			login.setAttribute("language", ProductConfig.getLanguage().toString());
			
			// set order entry api version
			login.setAttribute("OE_version", ProductConfig.getApiVersion());
			
			String firmId = loginInfo.getClientId();
			
			if(firmId != null) {
				login.setAttribute("firmId", firmId);
			}
			
			// set application type
			login.setAttribute("type", "ACTIVECVS");

			String platformType = ProductConfig.getPlatformType().getValue();
			login.setAttribute("platform", platformType);
			
			// set mobile device alias
			if(platformType.equals(PlatformType.PLATFORM_TYPE_MOBILE.getValue()) && loginInfo.getAlias() != null) {

				login.setAttribute("deviceId", loginInfo.getAlias());
			}
			
			login.setAttribute("version", ProductConfig.getBuildId());
			
			// set release type
			login.setAttribute("versionType", ProductConfig.getVersionType().getValue());
			
			// set build type
			login.setAttribute("buildType", ProductConfig.getBuildType().getValue());
			
			// set the client build date
			login.setAttribute("buildDate", ProductConfig.getReleaseDate());
			
			// set news protocol
			login.setAttribute("news-protocol", ProductConfig.getNewsProtocol());
			
			// set charts protocol
			login.setAttribute("charts-protocol", ProductConfig.getChartsProtocol());
			
			// set quotes protocol
			login.setAttribute("quotes-protocol", ProductConfig.getQuotesProtocol());
			
	        // Set the Java Version
	        login.setAttribute("javaVersion", System.getProperty("java.version"));
			
			// Each piece of machine information sits in its own try, so one failing lookup, such
			// as a local host name that cannot be resolved, drops only that attribute.
			try {
				// Set the available cpu number
				login.setAttribute("cpuNr", String.valueOf(Runtime.getRuntime().availableProcessors()));
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
			
	        // Set the available maximum memory
			try {
				// The value is divided by 1024*1024 and the result truncated, so 2147483648 gives
				// "2048MB".
				login.setAttribute("maximumMemory", (MemoryTool.getMaxMemory() / (1024 * 1024)) + "MB");
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
			
			// Set the computer ip address
			try {
				login.setAttribute("localIp", InetAddress.getLocalHost().getHostAddress());
			}
			catch (Throwable t) {
				t.printStackTrace();
			}

			// send the system properties
			try {
				
				StringBuffer details = new StringBuffer(" PROPERTIES:\n");
				
				Set<Entry<Object, Object>> properties = System.getProperties().entrySet();
				for(Entry<Object, Object> entry : properties) {
					// Each line right-aligns the key in 30 characters. Key "os.name" becomes 23
					// spaces and os.name, followed by "   >>>>   " and the value.
					details.append(String.format("%1$30s   >>>>   %2$s\n", entry.getKey(), entry.getValue()));
				}
				
				try {
					// windows 32/64 platform info
					String b2 = System.getenv("PROCESSOR_ARCHITEW6432");
					details.append(String.format("%1$30s   >>>>   %2$s\n", "PROCESSOR_ARCHITEW6432", b2));
					
					String a2 = System.getenv("PROCESSOR_ARCHITECTURE");
					details.append(String.format("%1$30s   >>>>   %2$s\n", "PROCESSOR_ARCHITECTURE", a2));
	
					String a3 = System.getProperty("sun.arch.data.model");
					details.append(String.format("%1$30s   >>>>   %2$s\n", "sun.arch.data.model", a3));
	
				}
				catch (Exception e) {
				}
				
				XmlNode propertiesNode = new XmlNode("properties");
				propertiesNode.setCdata(details.toString());
				
				login.addChild(propertiesNode);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
	
			// send the environment
			try {
				StringBuffer details = new StringBuffer(" ENVIRONMENT:\n");

				Set<Entry<String, String>> properties = System.getenv().entrySet();
				for(Entry<String, String> entry : properties) {
					details.append(String.format("%1$30s   >>>>   %2$s\n", entry.getKey(), entry.getValue()));
				}
				
				XmlNode systemNode = new XmlNode("system");
				systemNode.setCdata(details.toString());
				
				login.addChild(systemNode);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
	
			// send reconnected flag
			if (reconnect) {
				login.setAttribute("reconnected", "true");
			} else {
				login.setAttribute("reconnected", "false");
			}
	
			// get the maximum counter of logouts
			int logoutMaxCounter = CVSApplication.getInstance().getLogoutCount();
			
			// set session number to one plus max session
			login.setAttribute("sessionNr", String.valueOf(logoutMaxCounter + 1));
			
			// send primary server host name & port
			login.setAttribute("primaryHost", hostConfig.getPrimaryHost());
			login.setAttribute("primaryPort", String.valueOf(hostConfig.getPrimaryPort()));
	
			// send server host name & port
			String serverHost = hostConfig.getPrimaryHost();
			int serverPort = hostConfig.getPrimaryPort();
			
			// A last version of 2 means the alternate slot is in use, so its host and port are
			// reported as serverHost and serverPort.
			if (hostConfig.getLastVersion() == 2) {
				serverHost = hostConfig.getAlternateHost();
				serverPort = hostConfig.getAlternatePort();
			}
			
			login.setAttribute("serverHost", serverHost);
			login.setAttribute("serverPort", String.valueOf(serverPort));
			
			request.addChild(login);
	
			// Automatic reconnect is turned off for the login exchange unless the session is
			// already reconnecting. handleLoginResponse turns it back on after success, and the
			// failure path's disconnect keeps it off.
			if(!connection.isReconnecting()) {
				connection.disableReconnect();
			}

			connection.flushActiveChannel();
			
			key = connection.getActiveHost();
			
			Options options = new Options();
			options.tracing = true;
			response = connection.sendRequestWithOptions(key, request, options);
			
			// No reply gives fromResultCode(null). A status of "ok" with a redirect child goes to
			// handleRedirect and without one to handleLoginResponse. Any other status goes to
			// handleLoginFailure.
			if(response == null) {
				result = LoginResult.fromResultCode(null);
			}
			// received a response from server, handle it
			else if (response.getAttribute("status").equals("ok")) {
				
				XmlNode redirectNode = response.getChild("redirect");
				if (redirectNode != null) {
					result = handleRedirect(redirectNode, reconnect, callback);
				}
				else {
					result = handleLoginResponse(response, reconnect, callback);
				}
			} 
			// login failed
			else {
				result = handleLoginFailure(response, callback);
			}
		} 
		catch (Throwable e) {
			ErrorReporter.report(e, getClass());
			result = LoginResult.unspecified();
		}
		
		loggedIn = result.isSuccess();
		
		return result;
	}
	
	private LoginResult handleRedirect(XmlNode redirectNode, boolean reconnect, ProgressReporter callback)
	{
		LoginResult result = null;

		// A qserver child selects redirectToQserver, which replaces both host slots. Otherwise,
		// including when redirectNode is null, redirectToServer replaces only the primary slot.
		if(redirectNode == null || redirectNode.getChild("qserver") == null)
		{
			result = redirectToServer(redirectNode, reconnect, callback);
		}
		else
		{
			result = redirectToQserver(redirectNode, reconnect, callback);
		}
		
		return result;
	}
	
	/**
	 * Redirects user to another server and logs in again there.
	 *
	 * @param redirectNode XmlNode, redirect server ip and port
	 * @param reconnect boolean, true to indicate a reconnection
	 * @param callback progress reporter
	 * @return LoginResult
	 */
	private LoginResult redirectToServer(XmlNode redirectNode, boolean reconnect, ProgressReporter callback)
	{
		boolean redirected = false;

		try
		{
			if(callback != null)
	        {
				callback.report(Messages.getMessage("General", "Redirecting..."));
	        }
			
			// remember connection type
			byte connectionType = hostConfig.getLastVersion();
			
			// Cleared before disconnect so that nothing counts as logged in while the session is
			// closed.
			loggedIn = false;
			disconnect();

			try
			{
				if(redirectNode != null)
				{
	                String ip = redirectNode.getAttribute("ip");
	                int port = Integer.parseInt(redirectNode.getAttribute("port"));	                
	                boolean permanent = false;
	                
	                if(redirectNode.getAttribute("permanent") != null)
	                {
	                	permanent = Boolean.valueOf(redirectNode.getAttribute("permanent"));
	                }
	                	               
	  			    String oldPrimaryHost = hostConfig.getPrimaryHost();
	    			String oldAlternateHost = hostConfig.getAlternateHost();
	    			int oldPrimaryPort = hostConfig.getPrimaryPort();
	    			int oldAlternatePort = hostConfig.getAlternatePort();
	    			
	    			// force redirected to be primary connection
	    			hostConfig.setLastVersion((byte) 1);
	                
	                hostConfig.setPrimary(ip, port);
	              
	                // try connect and remember success with redirected			                
					redirected = loginWithCurrentCredentials();

					// restore the previous settings
					hostConfig.setPrimary(oldPrimaryHost, oldPrimaryPort);
					hostConfig.setAlternate(oldAlternateHost, oldAlternatePort);
					hostConfig.setLastVersion(connectionType);	                
	                
	                // permanent redirection, change default server and host info
	                if(permanent)
	                {
	        			// For a permanent redirect the address replaces the slot that was in use
	        			// before: the primary slot when connectionType was 1, the alternate when
	        			// it was 2. The settings are then saved.
	        			if(connectionType == 1)
	        			{
	        				hostConfig.setPrimary(ip, port);
	        			}
	        			else if(connectionType == 2)
	        			{
	        				hostConfig.setAlternate(ip, port);
	        			}

	        			// persist current settings
	        			hostConfig.save();
	                }
				}
			}
			catch(Throwable t)
			{
				ErrorReporter.report(t, getClass(), "get redirected server attributes");
				redirected = false;
			}

			// if open after redirect fail than report error
			if(!redirected)
			{
				// When the session did not open, result code "100" is returned without a second
				// login attempt.
				return LoginResult.fromResultCode("100");
			}
		}
		catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "Server API - login redirected");
		}

		// Reached after a successful open, or when the outer try threw. doLogin runs again on the
		// current session, and a reply that redirects again recurses once more.
		return doLogin(loginInfo, reconnect, callback);
	}

	/**
	 * Redirects user to qserver and logs in again there.
	 *
	 * @param redirectNode XmlNode, redirect server ip and port
	 * @param reconnect boolean, true to indicate a reconnection
	 * @param callback progress reporter
	 * @return LoginResult
	 */
	private LoginResult redirectToQserver(XmlNode redirectNode, boolean reconnect, ProgressReporter callback)
	{
		boolean redirected = false;

		try
		{
			if(callback != null)
	        {
				callback.report(Messages.getMessage("General", "Redirecting..."));
	        }
			
			loggedIn = false;
			disconnect();
			
			int i = 0;

			try
			{
                String oldPrimaryHost = hostConfig.getPrimaryHost();
    			String oldAlternateHost = hostConfig.getAlternateHost();
    			int oldPrimaryPort = hostConfig.getPrimaryPort();
    			int oldAlternatePort = hostConfig.getAlternatePort();
    			boolean oldIsEncrypted = hostConfig.isCompressed();
    			
    			XmlNode qserverNode = redirectNode.getChild("qserver");
    			
                String host = qserverNode.getAttribute("host");
                int port = Integer.parseInt(qserverNode.getAttribute("port"));
                // host2 and port2 default to host and port, and compressed defaults to the current
                // setting. A qserver node with only host and port therefore puts the same server
                // in both slots.
                String host2 = qserverNode.getAttribute("host2") != null ? qserverNode.getAttribute("host2") : host;
                int port2 = qserverNode.getAttribute("port2") != null ? Integer.parseInt(qserverNode.getAttribute("port2")) : port;
                boolean isEncrypted = qserverNode.getAttribute("compressed") != null ? Boolean.parseBoolean(qserverNode.getAttribute("compressed")) : oldIsEncrypted;
                
                boolean permanent = false;
                
                if(redirectNode.getAttribute("permanent") != null)
                {
                	permanent = Boolean.valueOf(redirectNode.getAttribute("permanent"));
                }
                
                hostConfig.setPrimary(host, port);
                hostConfig.setAlternate(host2, port2);
                hostConfig.setCompressed(isEncrypted);
                // try connect and remember success with redirected			                
				redirected = loginWithCurrentCredentials();

				// restore backup
				hostConfig.setPrimary(oldPrimaryHost, oldPrimaryPort);
				hostConfig.setAlternate(oldAlternateHost, oldAlternatePort);
				hostConfig.setCompressed(oldIsEncrypted);
                
                // permanent redirection, change default server and host info
                if(permanent)
                {
                    hostConfig.setPrimary(host, port);
                    hostConfig.setAlternate(host2, port2);
                    hostConfig.setCompressed(isEncrypted);
        			// persist current settings
        			hostConfig.save();
                }
			}
			catch(Throwable t)
			{
				ErrorReporter.report(t, getClass(), "get redirected server attributes");
				redirected = false;
			}
			
			// load pts config if any
			XmlNode ptsNode = redirectNode.getChild("pts");
			
			// The pts child configures RedirectConfig even when the open failed, unless the outer
			// try threw before this point.
			if(ptsNode != null)
			{
				RedirectConfig redirectConfig = RedirectConfig.getInstance();
				redirectConfig.configure(ptsNode);
			}

			// if open after redirect fail than report error
			if(!redirected)
			{
				return LoginResult.fromResultCode("100");
			}
		}
		catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "Server API - login redirected");
		}

		return doLogin(loginInfo, reconnect, callback);
	}

	/**
	 * Applies an "ok" reply. The message child can ask for an update (ids 205 and 206) or a
	 * licence agreement (207), and it supplies userId and featureLevel. Provisioning, support
	 * contacts and server messages follow, and a desktop entitlement check can end the process.
	 * Finally the session state is loaded, loggedIn is set and the subscription is acknowledged.
	 */
	private LoginResult handleLoginResponse(XmlNode response, boolean reconnect, ProgressReporter callback)
	{
		// first handle the login message, then handle the other sections
		XmlNode message = response.getChild("message");

		if (message != null)
		{
			// The access rights are initialised from the reply and the credentials only when a
			// message child is present.
			accessRights.init(response, loginInfo);

			accessRights.flushLogs();
			
			String id = message.getAttribute("id");
			if (id != null)	{
				if(id.equals("205")||id.equals("206"))					// update version
				{
					try
					{
						if(callback != null)
					    {
							callback.report(Messages.getMessage("General", "Display Server Messages..."));
					    }
						
						boolean doit = false;
						
						if(ProductConfig.isConsoleOrServlet())
						{
							// do not suggest an update from console or from servlet
						}
						else
						{
							
							// For id 206 the localized "Order Entry" words are inserted into the
							// prompt; for 205 nothing is inserted.
							String addition=id.equals("206") ? Messages.getMessage("Properties", "Order Entry") : "";
							
							HashMap replacements = new HashMap(1);
							replacements.put(        
									"suggestOEVersion",
									addition		   
							);
							replacements.put(        
									"lineSeparator",
									"\n"		   
							);
							
							String message2 = Messages.getMessage("General", "suggest_new_version", replacements);
							
							MessageManager messageManager = MessageManager.getInstance();
							
							MessageHolder model = messageManager.createModel(message2);
							
							// Get user confirmed
						    ConfirmDialog dialog;
						    
						    dialog = messageManager.createOptionDialog(
						    		model,
						    		"Yes",
						    		"No",
						    		null,
						    		IconLoader.loadIcon("Close Modern Large"));
						    
						    dialog.show(
						    		null,
						    		Messages.getMessage("General", "New Version Alert"),
						    		true);
						    doit = dialog.isConfirmed();
						    dialog.dispose();                                                                      
							
						}
						
						if(doit)
						{
							// close the session opened by the login
						    loggedIn = true;
							// logout returns at once while loggedIn is false, and doLogin has not
							// set it at this point. The flag is raised around the call so that
							// logout sends its request and clears the handlers.
							logout();
							loggedIn = false;
							
							// show the web link only if the link is set
						    FlaggedBrowserDescriptor downloadWindow = null;

						    // OE_link is preferred over link. With neither attribute no browser
						    // opens, but the process still exits.
						    if(message.getAttribute("OE_link") != null)
						    {
						    	downloadWindow = new FlaggedBrowserDescriptor();
						    	downloadWindow.enableBrowserControls(true);
						    	downloadWindow.setTitle("Update Version");
						    	downloadWindow.setUrlString(message.getAttribute("OE_link"));
						    }
						    else if(message.getAttribute("link") != null)
						    {
						    	downloadWindow = new FlaggedBrowserDescriptor();
						    	downloadWindow.enableBrowserControls(true);
						    	downloadWindow.setTitle("Update Version");
						    	downloadWindow.setUrlString(message.getAttribute("link"));
						    }

						    if(downloadWindow != null)
						    {
								BrowserHelper.openOsBrowserAndWait(downloadWindow);
						    }
							
							CVSApplication.exitProcess(0);
						}
					}
					catch (Throwable e)
					{
						ErrorReporter.report(e, getClass(), "suggest version download");
					}
				}
				else if(!reconnect && id.equals(String.valueOf("207")))		// licence agreement
				{
					String link = message.getAttribute("link");
					
					if(link != null)
					{								
						boolean doit = false;
						
						// Where BrowserHelper.isJdicSupported holds, the agreement opens inside
						// the application and the login goes on. Otherwise it opens in the system
						// browser, the session is logged out and the login ends as unspecified.
						// Console and servlet builds open the link without asking.
						if(BrowserHelper.isJdicSupported())
						{
							if(ProductConfig.isConsoleOrServlet())
							{
								doit = true;
							}
							else
							{
								String message2 = Messages.getMessage("General", "id_require_licence_agreement");
																		
								MessageManager messageManager = MessageManager.getInstance();
								
								MessageHolder model = messageManager.createModel(message2);
								
								// Get user confirmed
								ConfirmDialog dialog;
								
								dialog = messageManager.createConfirmDialog(
										model,
										Messages.getMessage("General", "id_read"),
										Messages.getMessage("General", "id_skip"));
								
								dialog.setWindowButton("Ok", null);
								dialog.setWindowButton("Cancel", null);

								dialog.show(
										null,
										Messages.getMessage("General", "id_licence_agreement_title"),
										true);

								doit = dialog.isConfirmed(); 
								
								dialog.dispose();                                                                      
								
							}
							
							if (doit)
							{										
								FlaggedBrowserDescriptor downloadWindow = new FlaggedBrowserDescriptor();
								
								downloadWindow.enableBrowserControls(true);
								downloadWindow.setTitle(Messages.getMessage("General", "id_licence_agreement_title"));
								downloadWindow.setUrlString(link);		
								
								// Parameters from the user-aware URL are copied into the window's
								// POST parameters, so the page receives them as form data.
								UrlBuilder ub = SwingUtils.createUserAwareUrl(link);							   
								Enumeration e  = ub.parameterNames();

								while(e.hasMoreElements()) {
									String key = (String)e.nextElement();
									String val = ub.getParameter(key);

									downloadWindow.getPostParameters().setParameter(key, val);
								}
								
								BrowserHelper.showBrowserInActiveWindowAndWait(downloadWindow);
								
								// Raised so that refreshAgreement's request passes the logged-in
								// check in requestQuote. doLogin later sets the flag from the
								// final result anyway.
								loggedIn = true;
								refreshAgreement();
							}
							
						}
						else
						{
							if(ProductConfig.isConsoleOrServlet())
							{
								doit = true;
							}
							else
							{
								String message2 = Messages.getMessage("General", "id_require_licence_agreement_os_browser");

								MessageManager messageManager = MessageManager.getInstance();

								MessageHolder model = messageManager.createModel(message2);

								// Get user confirmed
								ConfirmDialog dialog;

								dialog = messageManager.createConfirmDialog(
										model,
										Messages.getMessage("General", "id_read"),
										Messages.getMessage("General", "id_skip"));

								dialog.setWindowButton("Ok", null);
								dialog.setWindowButton("Cancel", null);

								dialog.show(
										null,
										Messages.getMessage("General", "id_licence_agreement_title"),
										true);

								doit = dialog.isConfirmed(); 
								dialog.dispose();                                                                      
							}
							
							if (doit)
							{
								FlaggedBrowserDescriptor downloadWindow = new FlaggedBrowserDescriptor();
								
								downloadWindow.enableBrowserControls(true);
								downloadWindow.setTitle(Messages.getMessage("General", "id_licence_agreement_title"));
								downloadWindow.setUrlString(link);		
								
								UrlBuilder ub = SwingUtils.createUserAwareUrl(link);							   
								Enumeration e  = ub.parameterNames();

								while(e.hasMoreElements()) {
									String key = (String)e.nextElement();
									String val = ub.getParameter(key);

									downloadWindow.getPostParameters().setParameter(key, val);
								}
								
								BrowserHelper.openOsBrowserAndWait(downloadWindow);
					
								loggedIn = true;
								
								logout();
								
								loggedIn = false;

								return LoginResult.unspecified();
							}
						}
					}
				}
			}
            try {
            	sessionId = message.getAttribute("userId");
            } 
            catch (Throwable t) {
            	ErrorReporter.report(t, getClass(), "get userId");
            }
            // retrieve feature levels
            try {
            	// A missing or non-numeric featureLevel is reported and the flag mask is left
            	// unchanged.
            	int featureLevel = Integer.parseInt(message.getAttribute("featureLevel"));
            	FeatureGate.setFlagMask(featureLevel);
            } 
            catch (Throwable t) {
            	ErrorReporter.report(t, getClass(), "fetch feature level");
            }
		}
		
		ProductConfig.refreshEditionMode();
		
		if(callback != null)
		{
			callback.report(Messages.getMessage("General", "Initializing..."));
		}
		  
		Provisioning provisioning = Provisioning.getInstance();
		
		// init provisioning using default values
		provisioning.initDefaults();

		XmlNode featuresNode = response.getChild("features");
		if(featuresNode != null)
		{
			provisioning.loadFromXml(featuresNode);
			
			// extract support email
			String email = featuresNode.getAttribute("customerSupportEmail");
			
			// extract support phone number
			String phone = featuresNode.getAttribute("customerSupportPhone");
			
			// set the support info
			ProductConfig.getInstance().setCustomerSupport(email, phone);
		}
		
		provisioning.conclude();
		
		// extract support data
		XmlNode supportNode = response.getChild("customer_support");
		
		// customer_support is read after features, so when both are present its contacts win.
		if(supportNode != null)
		{
			// extract support phone number
			String phone = supportNode.getAttribute("phone");
			
			// extract support email
			String email = supportNode.getAttribute("email");
			
			// set the support info
			ProductConfig.getInstance().setCustomerSupport(email, phone);
		}
		
		// extract email sender data
		XmlNode senderNode = response.getChild("email_sender");
		
		if(senderNode != null)
		{
			String emailAddress = senderNode.getAttribute("address");
			
			String name = senderNode.getAttribute("name");
			
			// set the email sender info
			ProductConfig.getInstance().setEmailSender(emailAddress, name);
		}
		
		// display server messages
		XmlNode messagesNode = response.getChild("messages");

		if(messagesNode != null)
		{
			if(callback != null)
		    {
				callback.report(Messages.getMessage("General", "Display Server Messages..."));
		    }
			
			MessageManager messageManager = MessageManager.getInstance();

			HashSet<String> titles = collectTitles(messagesNode);
			
			String title = "";
			
			// build the title with all the encountered titles
			for(String eachTitle : titles) {
				if(eachTitle == null) continue;
				title+= eachTitle + ", ";
			}
			
			// resolve overflowing commas
			if(title.lastIndexOf(',') > 1) {
				title = title.substring(0, title.lastIndexOf(','));
			}
			
			// Besides the combined dialog, each message in the list is then opened in its own info
			// dialog, titled "Message" when its title is missing or empty.
			ObjectList messages = messageManager.createMessageList(messagesNode);

			MessageHolder messageModel = messageManager.createHtmlModel(messagesNode, title);

			// display the message title and message
			if(messageModel != null) {
				
				MessageDialog messageDialog = null;

				messageDialog = messageManager.createMessageDialog(
						messageModel,
						"Close");

				messageDialog.setButtonIcon(
						"Ok",
						IconLoader.loadIcon("Close Modern Large"));

				messageDialog.open(messageModel.getMessage() == null ? "Message" : messageModel.getMessage());
			}
			
			for(int i=0; i<messages.size(); i++)
			{
				InfoDialog info = messageManager.createInfoDialog((XmlNode)messages.get(i), "Close");
			
				info.setButtonIcon("Ok", IconLoader.loadIcon("Close Modern Large"));
				
				String msgTitle = ((XmlNode)messages.get(i)).getAttribute("title");
				
				if(msgTitle == null || msgTitle.equals("")) {
					msgTitle = "Message";
				}
				
				info.open(msgTitle);
			}
		}

		// a desktop client needs the required feature, otherwise the application quits
		if(ProductConfig.getPlatformType() == PlatformType.PLATFORM_TYPE_DESKTOP && 
		   !Provisioning.getInstance().hasFeature(-8070450532247928831L))
		{
			loggedIn = true;
			logout();
			loggedIn = false;
			
			// report trouble to user
			SwingUtils.invokeAndWait(new EntitlementErrorTask(this));

			CVSApplication.exitProcess(0);
		}

		boolean slienceIcon = false;
		XmlNode subscriptionNode = response.getChild("subscription");
		
		// The subscription acknowledgement is skipped when the reply has no subscription node, in
		// console or servlet builds, and after any reconnect of the session.
		if(subscriptionNode == null || ProductConfig.isConsoleOrServlet() || connection.getReconnectCount() > 0)
		{
			slienceIcon = true;
		}
		
		sessionState.load(response);
		
		//at this moment, we need to set the logged in property
		loggedIn = true;

		// Pairs with the disableReconnect in doLogin, so automatic reconnect is active only after
		// a login has gone through.
		connection.enableReconnect();
		
		if(!slienceIcon)
		{										
			SubscriptionAcknowledgement acknowledgement = new SubscriptionAcknowledgement(subscriptionNode, getUserName(), getFirmId());
			
			if(!acknowledgement.acknowledge())
			{
				// Refusing the acknowledgement ends the login with result code "415".
				return LoginResult.fromResultCode("415");
			}
		}

		// login success
		return LoginResult.success();
	}

	/**
	 * Handles a reply whose status is not "ok": it closes the session, keeps the support contacts,
	 * takes the result from authentication_result, and shows the server messages modally over the
	 * login frame. Id 405 asks whether to download a newer version and then exits the process.
	 */
	private LoginResult handleLoginFailure(XmlNode response, ProgressReporter callback)
	{
		LoginResult result = null;
		
		if(callback != null)
        {
			callback.report(Messages.getMessage("General", "Logging in failed"));
        }
		
		disconnect();
		
		// customer support info
		XmlNode supportNode = response.getChild("customer_support");

		if (supportNode != null) {

			// extract support phone number
			String phone = supportNode.getAttribute("phone");

			// extract support email
			String email = supportNode.getAttribute("email");

			// set the support info
			ProductConfig.getInstance().setCustomerSupport(email, phone);
		}

		// extract email sender data
		XmlNode senderNode = response.getChild("email_sender");

		if (senderNode != null) {

			String emailAddress = senderNode.getAttribute("address");

			String name = senderNode.getAttribute("name");

			// set the email sender info
			ProductConfig.getInstance().setEmailSender(emailAddress, name);
		}

		// display login failed details, if any
		XmlNode message = response.getChild("message");
		
		try {

			if (message != null) {
				String authentication_result = message.getAttribute("authentication_result");

				// Without authentication_result the code "1" is used. With no message child,
				// result stays null until the messages node or the final fallback fills it.
				if (authentication_result == null) {
					result = LoginResult.fromResultCode("1");
				} else {
					result = LoginResult.fromResultCode(authentication_result);
				}
			}

			// version too old
			if (message != null && message.getAttribute("id").equals("405")) {
				boolean doit = false;

				if(ProductConfig.isConsoleOrServlet())
				{
					// do not suggest an update from console or from servlet
				}
				else 
				{
					HashMap replacements = new HashMap(1);
					replacements.put(        
							"lineSeparator",
							"\n"		   
					);

					String message2 = Messages.getMessage("General", "old_version_alert", replacements);

					MessageManager messageManager = MessageManager.getInstance();

					MessageHolder model = messageManager.createModel(message2);

					// Get user confirmed
					ConfirmDialog dialog;

					dialog = messageManager.createOptionDialog(
							model,
							"Yes",
							"No",
							null,
							IconLoader.loadIcon("Close Modern Large"));

					dialog.show(
							null,
							Messages.getMessage("General", "Old Version Error"),
							true);
					doit = dialog.isConfirmed();
					dialog.dispose();                                                                      

				}

				if (doit &&
					message.getAttribute("link") != null) 
				{							
					FlaggedBrowserDescriptor downloadWindow = new FlaggedBrowserDescriptor();

					downloadWindow.enableBrowserControls(true);
					downloadWindow.setTitle(Messages.getMessage("General", "Update Version"));
					downloadWindow.setUrlString(message.getAttribute("link"));

					BrowserHelper.openOsBrowserAndWait(downloadWindow);
				}

				// The process exits whatever the user chose and whether or not a link came.
				CVSApplication.exitProcess(0);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "suggest version download");
		}
		
		if(callback != null)
        {
		    callback.report(Messages.getMessage("General", "Display Server Messages..."));
        }
		
		try
		{
			MessageManager messageManager = MessageManager.getInstance();

			MessageHolder messageModel = null;
		    
            ObjectList messages = null;
            XmlNode messagesNode = response.getChild("messages");
            
            if(messagesNode != null)
            {
                // The messages node sets the result only when the message child produced none.
                if(result == null) {
                    result = LoginResult.fromXmlMessage(messagesNode);
                }

    			HashSet<String> titles = collectTitles(messagesNode);
    			
    			String title = "";
    			
    			// build the title with all the encountered titles
    			for(String eachTitle : titles) {
    				if(eachTitle == null) continue;
    				title+= eachTitle + ", ";
    			}
    			
    			// resolve overflowing commas
    			if(title.lastIndexOf(',') > 1) {
    				title = title.substring(0, title.lastIndexOf(','));
    			}

                messageModel = messageManager.createHtmlModel(messagesNode, title);

    			messages = messageManager.createMessageList(messagesNode);
            }
			
			// display the message title and message
			if(messageModel != null) {
				
				MessageDialog messageDialog = messageManager.createIconMessageDialog(
						messageModel,
						"Close",
						IconLoader.loadIcon("Info large"));

				messageDialog.setButtonIcon(
						"Ok",
						IconLoader.loadIcon("Close Modern Large"));
				
				// give the ok button focus
				messageDialog.focusButton("Ok");
				
				String messageModelTitle = (messageModel.getMessage() == null) ? Messages.getMessage("General", "Message") : messageModel.getMessage();
				
				// Shown modally over the login frame and disposed afterwards; the individual
				// messages below are handled the same way.
				messageDialog.show(CVSApplication.getInstance().getLoginFrame(), messageModelTitle, true);
                
			    // avoid leaking memory
                messageDialog.dispose();
			}
			
			// display individual messages
			if(messages != null) {
				for(int i=0; i<messages.size(); i++)
				{
					InfoDialog info = messageManager.createInfoDialog((XmlNode)messages.get(i), "Close");
				
					info.setButtonIcon("Ok", IconLoader.loadIcon("Close Modern Large"));
					
					String msgTitle = ((XmlNode)messages.get(i)).getAttribute("title");
					
					if(msgTitle == null || msgTitle.equals("")) {
						msgTitle = "Message";
					}
					
					info.show(CVSApplication.getInstance().getLoginFrame(), msgTitle, true);
					
                    // avoid leaking memory
                    info.dispose();
				}
			}
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "display system messages");
		}
		
        if (result == null) {
        	result = LoginResult.unspecified();
        }

		return result;
	}
	
	/**
	 * Returns false without sending anything when not logged in. Otherwise it clears the handlers
	 * and drops loggedIn before sending. The request goes straight to the session rather than
	 * through requestQuote, so the cleared flag does not block it. It returns whether the reply
	 * status is "ok", and a missing reply gives false.
	 */
	public boolean logout() {
		
		if (!loggedIn)
			return false;
		
		setStatus(ConnectionState.LOGGING_OUT);
		
		// Paired with DelayedIceWarning.reset in login.
		DelayedIceWarning.suppress();
			
		connection.disableReconnect();
		
		clearAll();
		
		// clear the market manager
		marketAPI.clearTable();
		
		loggedIn = false;
		
		XmlNode request = new XmlNode("request");
		XmlNode logout = new XmlNode("logout");
	
		request.addChild(logout);
		
		String key = connection.getActiveHost();
	
		Options options = new Options();
		options.verbose = true;
		XmlNode response = connection.sendRequestWithOptions(key, request, options);
		
		boolean statusOk = isQuoteValid(response);
		
		setStatus(ConnectionState.LOGGED_OUT);
		
		return statusOk;
	}
	
	public void printStatus() {
		ConsoleLogger.println("\n*********************");
		ConsoleLogger.println("* SERVER API STATUS *");
		ConsoleLogger.println("*********************\n");
		
		if (!loggedIn) {
			ConsoleLogger.println("Not logged in !");
			return;
		}
		
		ConsoleLogger.println("Logged in as : "+getUserName());
		
		// print status for quotes api
		quoteHandler.logContracts();
	}
	
	public XmlNode readSetting(String name, boolean autoLoad) {	
		
		return readSettingWithSuffix(name, autoLoad, (String)null);
	}
	
	/**
	 * A non-null suffix builds the key from name and suffix and ignores autoLoad. Otherwise the
	 * key carries autoLoad and no suffix.
	 */
	public XmlNode readSettingWithSuffix(String name, boolean autoLoad, String suffix) {
		
		if(suffix != null)
		{
		    return readSetting(new LoadKey(name, suffix));
		}
	    return readSetting(new LoadKey(name, autoLoad));		
	}
	
	public XmlNode readSetting(LoadKey key) {

		// A null key, or a name that requestCache reports as loading, returns null without
		// reading. After a read, the name is marked loading when nothing came back and unmarked
		// when content did.
		if(key == null) return null;
		
		if(requestCache.isLoading(key.getName())) {
			return null;
		}

		requestCache.updateTracker(key.getName(), key.isAutoLoad());

		XmlNode response = readDirect(key);
		
		if (response == null) {
		
			requestCache.markLoading(key.getName());
		}	
		else {
		
			requestCache.unmarkLoading(key.getName());
		}		

		return response;
	}
	
	public XmlNode readDirect(LoadKey key) {
		
		// Returns null whenever the access rights are not connected; nothing is read from a local
		// copy.
		if(accessRights.isConnected()) {
			return accessRights.loadFile(key);
		}
		return null;
	}
	
	/**
	 * Write the information to a configuration file to the server.
	 * 
	 * @param name the name of the file to write to.
	 * @param content the content to use.
	 * 
	 * @return true of false depending on success.
	 */
	public boolean saveSetting(String name, XmlNode content) {
		
		return writeSetting(new LoadKey(name), content);
	}
	
	/**
	 * Write the information to a configuration file to the server.
	 * 
	 * @param key the key for the file to write to.
	 * @param content the content to use.
	 * 
	 * @return true of false depending on success.
	 */
	public boolean writeSetting(LoadKey key, XmlNode content) {
		
		boolean success = false;
		
		// The tracker is updated before the write. Only a successful write unmarks the name; a
		// failed one leaves its state as it was.
		requestCache.updateTracker(key);
		
		success = writeSettingDirect(key, content);
			
		if (success) {
			requestCache.unmarkLoading(key.getName());
		}
		return success;
	}
	
	public boolean writeSettingDirect(LoadKey key, XmlNode content) {
				
		boolean success = false;
		
		// When the access rights are not connected, the content goes to ConnectionManager instead
		// of the server.
		if(accessRights.isConnected()) {
			
			success = accessRights.saveFile(key, content);
		}
		else
		{
			success =
				ConnectionManager.getInstance().save(
						key,
						content);
		}
		
		return success;
	}
	
	public boolean writeSetting(String name, XmlNode content) {
		
		// Unlike writeSettingDirect, there is no fallback here: when the access rights are not
		// connected, nothing is written and the result is false.
		if(accessRights.isConnected()) {
			return accessRights.uploadFile(name, content);
		}
		return false;
	}

	public XmlNode getCachedSetting(String name) {
		
		// Reads only the cached copy and never asks the server.
		return requestCache.readFile(name, false);
	}
	
	public XmlNode getCachedSetting(String name, boolean loadFromServer) {
		
		return requestCache.readFile(name, loadFromServer);
	}
	
	public void sendCachedRequest(String name, XmlNode content) {
		
		// Writes to the cache only, with saveOnServer false.
		writeSettings(name, false, content);
	}
	
	public void writeSettings(String name, boolean saveOnServer, XmlNode content) {
		
		requestCache.writeFile(name, saveOnServer, content);
	}
	
	public void loadSettings(boolean restoreDefaults, IntListener callback) {
		
		requestCache.loadSettings(restoreDefaults, callback);
	}

	public void saveSettings(FileAccess settings, IntListener callback)
	{
		requestCache.saveSettings(settings, callback);
	}
	
	public void loadSettingsDefault(IntListener callback) {
		
		requestCache.restoreBackup(callback);
	}
	
	public boolean hasSettings() {
		
		return requestCache.hasBackup();
	}
	
	public String getUserName()
	{
		// All three credential getters return null before any login, and after doLogin received
		// null credentials.
		return loginInfo == null ? null : loginInfo.getRealm();
	}

	public String getPassword()
	{
		return loginInfo == null ? null : loginInfo.getSecret();
	}
	
	public String getFirmId()
	{
		return loginInfo == null ? null : loginInfo.getClientId();
	}

	/**
	 * @return String - the user id received at login
	 */
	public String getSessionIdValue() {
		
		return sessionId;
	}

	@Override
	public String getName() {
		// The active host key, or null while the session is reconnecting. sendRequest and
		// sendMessage pass it as the key.
		if(connection.isReconnecting()) return null;
		
		return connection.getActiveHost();
	}

	@Override
	public void setName(String name) {
		// Ignored while the session reconnects; otherwise the name is sent to the session as a
		// command.
		if(connection.isReconnecting()) return ;
		
		connection.sendCommand(name);
	}
	
	public XmlNode sendRequest(XmlNode request, Options options)
	{
		return requestQuoteWith(getName(), request, options);
	}
	
	/**
	 * Send directly to the controlerbox connection
	 * @param key
	 * @param content
	 * @return XmlNode : response
	 */
	@Override
	public XmlNode requestQuoteWith(String key, XmlNode content, Options options) {
		
		// Mobile builds always send. Other builds send only when the session is not reconnecting
		// and a login succeeded, and otherwise return null without sending anything.
		if(ProductConfig.getPlatformType().getValue().equals(PlatformType.PLATFORM_TYPE_MOBILE.getValue()))
		{
			return connection.sendRequestWithOptions(key, content, options);
		}
		if(!connection.isReconnecting() && loggedIn) {
			return connection.sendRequestWithOptions(key, content, options);
		}

		return null;
	}
	
	public XmlNode sendMessage(XmlNode content)
	{
		return requestQuote(getName(), content);
	}
	
	/**
	 * Send directly to the controlerbox connection
	 * @param key
	 * @param content
	 * @return XmlNode : response
	 */
	@Override
	public XmlNode requestQuote(String key, XmlNode content) {
		
		// Same gate as requestQuoteWith, without send options.
		if(ProductConfig.getPlatformType().getValue().equals(PlatformType.PLATFORM_TYPE_MOBILE.getValue()))
		{
			return connection.sendRequest(key, content);
		}
		if(!connection.isReconnecting() && loggedIn) {
			return connection.sendRequest(key, content);
		}

		return null;
	}
		
	/**
	 * Wraps the given node into a <request> node
	 */
	@Override
	public XmlNode parseQuote(XmlNode content)
	{
		// For example, a node agreementChanged becomes request containing agreementChanged as its
		// only child.
		XmlNode request = new XmlNode("request");
		request.addChild(content);
		
		return request;
	}
	
	/**
	 * Retrieves the first child node of the response
	 */
	@Override
	public XmlNode formatQuote(XmlNode response)
	{
		try
		{
			// A null reply, or one with no children, where firstElement throws
			// NoSuchElementException, gives null.
			return (XmlNode)response.getChildren().firstElement();
		}
		catch(Throwable t)
		{
			return null;
		}
	}

	/**
	 * Check the status message that came from the
	 * server "ok"
	 */
	@Override
	public boolean isQuoteValid(XmlNode response)
	{
		try
		{
			// A null reply or a missing status gives false instead of an exception.
			return response.getAttribute("status").equals("ok");
		}
		catch(Throwable t)
		{
			return false;
		}
	}
	
	public ServerConfig2 getHostConfig() {
		
		return hostConfig;
	}

	public QuotesApi getQuoteHandler() {
		
		return quoteHandler;
	}
	
	public NewsApi2 getNewsHandler() {
		return newsHandler;
	}

	public DomApi getDomHandler() {
		
		return domHandler;
	}

	public HistoricalApi getCustomerHandler() {
		
		// Hands out pricingHandler, the HistoricalApi. The UserLoginApi held in customerHandler
		// has no getter here.
		return pricingHandler;
	}
	
	public ContractsApi getContractsHandler()
	{
		return contractsAPI;
	}
	
	public OrderEntryCodesApi getOrderEntryCodes()
	{
		return orderEntryCodes;
	}
	
	public RfqApi getRfqHandler() {
		
		return rfqHandler;
	}
	
	public BlockTradeApi getTradeHandler() {
		
		return tradeHandler;
	}

	public EqvApi getEquivalentHandler() {
		
		return equivalentHandler;
	}
	
	public UserDataHandler getUserDataHandler() {
		
		return userDataHandler;
	}
	
	public ChartApi getChartHandler() {
		
		return chartHandler;
	}
	
	public SpecializedSnapshotApi getAccountHandler()
	{
		return accountHandler;
	}
	
	/**
	 * Get the event log sender.
	 * 
	 * @return the handler.
	 */
	public EventLogger getAlertSender()
	{
		return alertSender;
	}
	
	public CurrencyApi getPerpetualsAPI() {
		
		return perpetualsAPI;
	}
	
	public ProviderCatalog getMarketAPI() {
		return marketAPI;
	}
	
	public boolean hasAccessRights()
	{
		return accessRights.isConnected();
	}
	
	/**
	 * Collect all the titles for the messages NOT containing html
	 * @param message <messages> node
	 * @return a hash set with all the titles from the <messages>
	 */
	private static HashSet collectTitles(XmlNode message) {
		
		// Children that contain an html child are left out, and duplicate titles collapse into
		// one. A null title, if getAttribute gives one, is kept in the set, and both callers skip
		// it.
		HashSet<String> titles = new HashSet<String>();
		
		if(message == null) return titles;
		
		XmlNode tmpNode = null;
		
		Vector children = message.getChildren();
		
		for(int i=0; i<children.size(); i++) {
			tmpNode = (XmlNode)children.elementAt(i);
			
			// add only message without html
			if(tmpNode != null && tmpNode.getChild("html") == null) {
				titles.add(tmpNode.getAttribute("title"));
			}
		}
		
		return titles;
	}
	
	@Override
	public boolean isEnabled() {
		
		// there is an open connection with a valid login
		return !(connection == null || !connection.isOpen() || !loggedIn);
	}

	@Override
	public boolean isReady() {
		
		// True while reset or onUpdate is running or the session is reconnecting; false during
		// normal running.
		return (restarting					||
				reconnecting				||
				(connection != null			&&
					connection.isReconnecting())
				);
	}

	@Override
	public void reset() {
		
		// restarting brackets the reconnect so that isReady reports true meanwhile. An exception
		// is reported and the flag is still lowered.
		restarting = true;
		
		try {
			reconnect();
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "restart");
		}
		
		restarting = false;
	}

	public String getHostName() {
		try {
			// Any failure, including a missing session, gives "N/A". getDisplayName and getCode
			// fall back the same way, getCode with -1.
			return connection.getActiveServerName();
		}
		catch (Throwable t) {
		}
		return "N/A";
	}

	@Override
	public String getDisplayName() {
		try {
			return connection.getActiveUserName();
		}
		catch (Throwable t) {
		}
		return "N/A";
	}

	@Override
	public int getCode() {
		try {
			return connection.getActivePort();
		}
		catch (Throwable t) {
		}
		return -1;
	}

	/**
	 * Disengage all supporting services
	 */
	public void stopServices() {
		
		// Each part is checked for null, so this can run before initServices has built the
		// handlers.
		if(connection != null) {
			connection.getLog().syncLogs();
		}
		if(quoteHandler != null) {
			quoteHandler.stopAll();
		}
		if(domHandler != null) {
			domHandler.sync();
		}
	}

	public  void setContractsEnabled(boolean withDataFile) {
		
		// Does nothing when the data-file setting is unchanged. Otherwise it posts a ShutdownTask
		// to the "reloadAPI" context rather than acting directly.
		if(contractsAPI.isDataFileEnabled() == withDataFile) return;
		
		contractsAPI.setDataFileEnabled(withDataFile);
		
		ContextRegistry.getOrCreateInstance().getContext("reloadAPI").post(new ShutdownTask(this));
	}
	
	/**
	 * Called by reloadAll between the two handler batches. It flushes the contracts' perpetuals,
	 * reloads those of the DOM handler and suspends all quotes; failures are reported and not
	 * rethrown.
	 */
	private void reloadPerpetuals()
	{
		try
		{
			
			ConsoleLogger.flushLog();
			ConsoleLogger.println("[.....]SRV: reload perpetuals");
			
			contractsAPI.flushPerpetuals();
			domHandler.reloadPerpetuals();
			quoteHandler.suspendAll();
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "SRV - reload the perpetuals");
		}
	}
	
    /**
     * @param snapshot - PerpetualsSnapshot containing the reload data
     */
    @Override
    public void onReload(PerpetualsSnapshot snapshot) {
    	
    	// Skipped unless there is an open session with a successful login. Only the contracts, DOM
    	// and quote handlers see the snapshot.
    	if(!isEnabled()) return;
    	
		try
		{
			ConsoleLogger.flushLog();
			ConsoleLogger.println("[.....]SRV: reload perpetuals");
			
			contractsAPI.flushPerpetualsFor(snapshot);
			domHandler.reloadPerpetual(snapshot);
			quoteHandler.handleConfig(snapshot);
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "SRV - reload the perpetuals");
		}
    }

	public  void refreshAgreement() {
		
		// Goes through sendMessage and requestQuote, so outside mobile builds nothing is sent
		// while logged out or while reconnecting.
		sendMessage(parseQuote(new XmlNode("agreementChanged")));
	}
	
	private NotificationHub notificationHub;
	
	@Override
	public void addStateListener(StateListener2 listener) {
		statusListeners.add(listener);
	}
	
	@Override
	public void removeStateListener(StateListener2 listener) {
		
		statusListeners.remove(listener);
	}
	
	/**
	 * A repeat of the current status is ignored, so listeners hear only real changes. Every change
	 * except the first, from null, is logged. Each listener is called in turn on the thread that
	 * changed the state, and its exceptions are reported without stopping the rest.
	 */
	private void setStatus(ConnectionState newStatus) {
		
		if (newStatus == status) {
			return;
		}
		
		ConnectionState oldStatus = status;

		status = newStatus;

		if (oldStatus != null) {
			// send state message to log
			ConsoleLogger.println("SRV - Server Status: [" + oldStatus
					+ "] -> [" + newStatus + "]");
		}

		// run through the status listeners here
		StateListener2 listener;
		
		for(int i = 0; i < statusListeners.size(); i++) {
			
			listener = (StateListener2)statusListeners.get(i);

			try {
				listener.onStateChanged(oldStatus, newStatus);
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "notify the server status change listeners");
			}
		}
	}
	
	@Override
	public ConnectionState getState() {
		
		return status;
	}

	/**
	 * One InitApiTask per handler, all run through runConcurrently. A task that cannot be added is
	 * reported and left out of the batch.
	 */
	private void initAll(EventSourceBase[] feature) {
		
		TaskRunner taskRunner = new TaskRunner();
		
		for(int i=0; i<feature.length; i++) {
			try {
				taskRunner.addTask(new InitApiTask(this, feature[i]));
			}
			catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "populate executor with the initing tasks");
			}
		}
		
		taskRunner.runConcurrently();
		
		taskRunner.release();
	}
	
	/**
	 * Order: contracts, then entitlements, each on the calling thread, then the core batch, then
	 * the other services. A RuntimeException from contracts or entitlements is reported and init
	 * continues, and fireInited is still called. A Throwable from the first batch skips the
	 * second.
	 */
	private void initAll_(ProgressReporter callback) {

		long start = System.currentTimeMillis();
		
		try {
			
    		if(callback != null)
		    {
    			callback.report(Messages.getMessage("General", "id_init_interfaces"));
		    }
    		
    		// init the contracts and the entitlement controller first
    		{
    			long ts0 = System.currentTimeMillis();
    			contractsAPI.fireIniting();
    			
				try {
					contractsAPI.doOpen();						
				}
				catch(RuntimeException e)
				{
					ErrorReporter.report(e, getClass(), "initing contracts api");
				}
    				
				contractsAPI.fireInited();
				long ts1 = System.currentTimeMillis();

				ConsoleLogger.println("Server API [ContractsAPI] - init took " + (ts1-ts0) + "ms");
				
				long ts2 = System.currentTimeMillis();

    			try {
        			// start entitlements
					Entitlements.getInstance().init();
    			}
    			catch(RuntimeException e)
    			{
                    ErrorReporter.report(e, getClass(), "initing access rights controller");
    			}
				
				long ts3 = System.currentTimeMillis();
				
				ConsoleLogger.println("Server API [AccessRights] - init took " + (ts3-ts2) + "ms");
    		}

			this.initAll(new EventSourceBase[] {
					quoteHandler,
					newsHandler,
					domHandler,
					customerHandler,
					pricingHandler
					});

			// init other services last
  			this.initAll(new EventSourceBase[] {
					accountHandler,
					orderEntryCodes,
					rfqHandler,
					tradeHandler,
					equivalentHandler,
					userDataHandler,
	    			chartHandler,
	    			perpetualsAPI
					});
		} 
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "init server api");
		}

		
		long end = System.currentTimeMillis();
		ConsoleLogger.println("Server API - init took " + (end - start) + "ms");
	}

	/**
	 * The same checker is shared by every ReloadApiTask and by the ApiReadyCheck handed to
	 * runConcurrently.
	 */
	private void reloadAll(EventSourceBase[] feature, TimedFlag checker) {
		
		TaskRunner taskRunner = new TaskRunner();
		
		for(int i=0; i<feature.length; i++) {
			try {
				taskRunner.addTask(new ReloadApiTask(this, feature[i], checker));
			}
			catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "populate executor with the reloading tasks");
			}
		}
		
		taskRunner.runConcurrently(new ApiReadyCheck(this, checker));
		
		taskRunner.release();
	}
	
    /**
     * Runs under the reloadTasks lock, so two reloads cannot overlap; onStart's
     * reloadTasks.update() does not take this lock. After contracts, after each batch and before
     * each listener, reloadTasks.isEnabled() is checked. When it is true the method returns at
     * once, skipping the rest, quoteHandler.noop(), the final update() and the closing timing log.
     */
    private void reloadAll() {
		long start = System.currentTimeMillis();
		
		synchronized (reloadTasks) {
			
			reloadTasks.beginLoad();
		
			{
				contractsAPI.fireReloading();
				try
				{
					contractsAPI.applySettings(reloadTasks);
				}
				catch(RuntimeException e)
				{
                    ErrorReporter.report(e, getClass(), "reloading contracts api");
				}
				contractsAPI.fireReloaded();
				// stop if the reload was cancelled
				if (reloadTasks.isEnabled())
					return;
			}

			try {
				this.reloadAll(new EventSourceBase[] { quoteHandler, newsHandler,
						domHandler, customerHandler, pricingHandler },
						reloadTasks);
	
				// Perpetuals are reloaded after the core batch, and before the other services
				// start.
				this.reloadPerpetuals();
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "reload server api");
			}
			
			if (reloadTasks.isEnabled())
				return;

			try {
				this.reloadAll(new EventSourceBase[] { accountHandler, orderEntryCodes,
						rfqHandler, tradeHandler, equivalentHandler,
						userDataHandler, chartHandler, perpetualsAPI },
						reloadTasks);
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "reload server api");
			}

			if (reloadTasks.isEnabled())
				return;

			long end_reload_no_notif = System.currentTimeMillis();

			ConsoleLogger.println("Server API [reload no notif] - reload took "
					+ (end_reload_no_notif - start) + "ms");
			
			// notify registered listeners about the reload
			for (int i = 0; i < listeners.size(); i++) {

				ConnectionListener listener = (ConnectionListener) listeners
						.elementAt(i);

				if (listener != null) {

					if (reloadTasks.isEnabled())
						return;

					try {
						listener.reloaded();
					} catch (Throwable e) {
						ErrorReporter.report(e, getClass(),
								"reload server api - notify");
					}
				}
			}

			if (reloadTasks.isEnabled())
				return;

			quoteHandler.noop();

			reloadTasks.update();
		}

		long end = System.currentTimeMillis();
		ConsoleLogger.println("Server API - reload took " + (end - start)
				+ "ms");
	}
    
	/**
	 * Both the lock and the completion check for synchAll. onStart calls finish on it.
	 */
	private SyncTracker synchTasks;
	
    /**
     * Same staged shape as reloadAll: contracts, the core batch, the other services, then the
     * listeners, with isSatisfied() checked between stages. Only a run that gets through every
     * stage resets synchTasks and logs the total time.
     */
    private void synchAll() {
		long start = System.currentTimeMillis();

		synchronized(synchTasks) {
		
			// create a new synchronization
			synchTasks.begin();
			
			{
				contractsAPI.fireSynching();
				try
				{
					contractsAPI.applyProperties(synchTasks);
				}
				catch(RuntimeException e)
				{
                    ErrorReporter.report(e, getClass(), "synching contracts api");
				}
				contractsAPI.fireSynched();
				if (synchTasks.isSatisfied())
					return;
			}
			
			synchTasks.synchronize(new EventSourceBase[] {
					quoteHandler,
					newsHandler,
					domHandler,
					customerHandler,
					pricingHandler
					}
					);
			if (synchTasks.isSatisfied())
				return;
			
			synchTasks.synchronize(new EventSourceBase[] {
					accountHandler,
					orderEntryCodes,
					rfqHandler,
					tradeHandler,
					equivalentHandler,
					userDataHandler,
					chartHandler,
					perpetualsAPI
					}
					);
			if (synchTasks.isSatisfied())
				return;

			long end_synch_no_notif = System.currentTimeMillis();
			
			ConsoleLogger.println("Server API [synch no notif] - synch took " + (end_synch_no_notif - start) + "ms");
			
			// notify registered listeners about the synchronization
			for(int i=0; i<listeners.size(); i++) {
				
				ConnectionListener listener = (ConnectionListener)listeners.elementAt(i);
				
				if(listener != null) {
					
					if(synchTasks.isSatisfied()) return;
					
					try
					{
						listener.synched();
					}
					catch (Throwable e) {
						ErrorReporter.report(e, getClass(), "synch server api - notify");
					}
				}
			}
			
			if (synchTasks.isSatisfied()) return;
			
			// synch ended ok, clear synchtask
			synchTasks.reset();
		}
	
		long end = System.currentTimeMillis();
		ConsoleLogger.println("Server API - synch took " + (end - start) + "ms");
	}
	
	/**
	 * One ClearApiTask per handler, run together. A task that cannot be added is reported and left
	 * out.
	 */
	private void clearAll(EventSourceBase[] feature) {
		
		TaskRunner taskRunner = new TaskRunner();
		
		for(int i=0; i<feature.length; i++) {
			try {
				taskRunner.addTask(new ClearApiTask(this, feature[i]));
			}
			catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "populate executor with the clearing tasks");
			}
		}
		
		taskRunner.runConcurrently();
		
		taskRunner.release();
	}

	/**
	 * Runs in the reverse order of initAll_: the other services first, then the core batch, then
	 * entitlements, then contracts through doStart, and finally the request cache. An entitlements
	 * failure is reported and clearing goes on.
	 */
	private void clearAll() {
		
		long start = System.currentTimeMillis();
		
		try {

			this.clearAll(new EventSourceBase[] {
					accountHandler,
					orderEntryCodes,
					rfqHandler,
					tradeHandler,
					equivalentHandler,
					userDataHandler,
	    			chartHandler,
	    			perpetualsAPI
					});
			
  			this.clearAll(new EventSourceBase[] {
					quoteHandler,
					newsHandler,
					domHandler,
					customerHandler,
					pricingHandler
					});
  			
  			// clear the entitlement handler after the other services
    		{
    			try {
					Entitlements.getInstance().clear();
    			}
    			catch(Throwable e)
    			{
                    ErrorReporter.report(e, getClass(), "clearing access rights controller");
    			}
    		}
    		
    		contractsAPI.fireClearing();
			try
			{
				contractsAPI.doStart();
			}
			catch (RuntimeException e)
			{
                ErrorReporter.report(e, getClass(), "clearing contracts api");
			}
			contractsAPI.fireCleared();
			
			// clear the request cache
			requestCache.clearSettings();	
			
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "clear server api");
		}
		
		long end = System.currentTimeMillis();
		
		ConsoleLogger.println("Server API - clear took " + (end - start) + "ms");
	}
	
	private void skipAll(EventSourceBase[] feature) {
		
		TaskRunner taskRunner = new TaskRunner();
		
		for(int i=0; i<feature.length; i++) {
			try {
				taskRunner.addTask(new SkipApiTask(this, feature[i]));
			}
			catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "populate executor with the skipping tasks");
			}
		}
		
		taskRunner.runConcurrently();
		
		taskRunner.release();
	}

	/**
	 * Same order as clearAll, but without entitlements or the request cache; contracts are handled
	 * through doStop.
	 */
	private void skipAll() {
		
		long start = System.currentTimeMillis();
		
		try {

			this.skipAll(new EventSourceBase[] {
					accountHandler,
					orderEntryCodes,
					rfqHandler,
					tradeHandler,
					equivalentHandler,
					userDataHandler,
	    			chartHandler,
	    			perpetualsAPI
					});
			
  			this.skipAll(new EventSourceBase[] {
					quoteHandler,
					newsHandler,
					domHandler,
					customerHandler,
					pricingHandler
					});

    		contractsAPI.fireSkipping();
			try 
			{
				contractsAPI.doStop();
			}
			catch(RuntimeException e)
			{
                ErrorReporter.report(e, getClass(), "skipping contracts api");
			}
			contractsAPI.fireSkipped();
			
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "skip server api");
		}
		
		long end = System.currentTimeMillis();
		
		ConsoleLogger.println("Server API - skip took " + (end - start) + "ms");
	}
	
	/**
	 * Null while no filter is registered.
	 */
	private ObjectList systemListeners;	
	/**
	 * The task started by the last successful login; isLoggingIn reads it.
	 */
	private AltDataStartTask keepAliveThread;
	
	/**
	 * StateListener2 instances that setStatus notifies of every change.
	 */
	private ObjectList statusListeners;
	
	/**
	 * Null until the constructor sets IDLE. getState returns it as it stands.
	 */
	private ConnectionState status;

	public PriceGrowthApi getSessionInfo() {
		
		return sessionInfo;
	}
	
	public void refreshConnection()
	{
		// Does nothing when there is no session.
		if(connection != null)
		{
			connection.flushActiveChannel();
		}
	}	

	/**
	 * The brand the product runs under: its client code, such as "CVS" or "IRA".
	 */
	public String getBrandName() {
		return ProductConfig.getClientCode();
	}

	/**
	 * Drops the trade data that the quote subscriptions hold, so that the next session starts them
	 * afresh.
	 */
	public void resetSubscriptions() {
		quoteHandler.reset();
	}

	/**
	 * The settings file of that name (as getCachedSetting); loadFromServer reads it from the
	 * server even when a local copy is held.
	 */
	public XmlNode loadSettings(String name, boolean loadFromServer) {
		return getCachedSetting(name, loadFromServer);
	}
}
