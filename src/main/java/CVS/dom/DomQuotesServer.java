/*
 * Drives one DoM server connection through connect, login, redirect, reconnect and logout, and
 * reports each step as a ConnectionState. Server settings and credentials are read from XML files
 * at construction, and one ServerConnectionListener is hooked to the connection as both state
 * listener and validation callback. The package-private on* methods fan connection events out to
 * QuoteSink and ValidationCallback listeners, each call guarded so one failure does not stop the
 * rest. setStatus is the single place that records the state, logs transitions and notifies state
 * listeners. Quote requests pass through only while logged in and not reconnecting.
 */
package CVS.dom;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.connection.Options;
import CVS.connection.ServerConnection;
import CVS.connection.StateListener;
import CVS.connection.ValidationCallback;
import CVS.connection.ValidationContext;
import CVS.collections.ObjectList;
import CVS.quotes.ConnectableQuoteSource;
import CVS.quotes.ConnectionState;
import CVS.quotes.Credentials;
import CVS.quotes.DataSourcesLogger;
import CVS.quotes.QuoteSink;
import CVS.quotes.ServerConfig2;
import CVS.quotes.StateListener2;
import CVS.util.ErrorReporter;
import CVS.util.LogCategory;
import CVS.util.LogManager2;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.net.InetAddress;

/**
 * The class which handles the connection to a DoM server.
 * 
 */

public class DomQuotesServer extends LifecycleObject implements
		ConnectableQuoteSource {
	/**
	 * Both paths are fixed when the class loads, from the settings folder in effect at that
	 * moment.
	 */
	public final static String SERVER_FILE = CVSApplication.getSettingsFolder()
			+ "dom_server.xml";
	public static final String LOGIN_FILE = CVSApplication.getSettingsFolder()
			+ "dom_login.xml";
	private ServerConnection connection;
	private boolean loggedIn;
	private ObjectList apiListeners;
	private boolean reconnecting;
	private boolean restarting;

	private ServerConnectionListener listener;

	private ServerConfig2 serverConfig;
	private Credentials credentials;

	/**
	 * List of status change listeners.
	 */
	private ObjectList statusListeners;

	private ConnectionState status;

	private ObjectList nodeListeners;

	/**
	 * Config and credentials load before the connection is built, since the connection takes the
	 * loaded config; the three lists must exist before the final setStatus, which iterates
	 * statusListeners.
	 */
	public DomQuotesServer() {
		serverConfig = new ServerConfig2(SERVER_FILE);
		loadServerConfig();
		loadCredentials();
		connection = new ServerConnection(serverConfig, LogManager2
				.getInstance().getLog(LogCategory.DOM));

		// The same object is registered twice, as state listener and as callback, and release
		// removes it in both roles.
		listener = new ServerConnectionListener(this);
		connection.addListener((StateListener) listener);

		connection.addCallback((ValidationCallback) listener);

		apiListeners = new ObjectList(1);
		nodeListeners = new ObjectList(1);
		statusListeners = new ObjectList(1);

		/* Set initial status */
		setStatus(ConnectionState.IDLE);
	}

	@Override
	public void release() {
		// A second release returns at once; listeners are unhooked before the connection itself is
		// released.
		if (isReleased2()) {
			return;
		}

		nodeListeners.clear();
		apiListeners.clear();
		statusListeners.clear();
		connection.removeCallback(listener);
		connection.removeListener(listener);
		listener = null;
		connection.release();
		super.release();
	}

	@Override
	public String getName() {
		// Reports no name while the connection is reconnecting, otherwise the host it is currently
		// using.
		if (connection.isReconnecting()) {
			return null;
		}
		return connection.getActiveHost();
	}

	@Override
	public void setName(String serverName) {
		if (connection.isReconnecting()) {
			return;
		}
		connection.sendCommand(serverName);
	}

	@Override
	public XmlNode requestQuoteWith(String host, XmlNode quoteRequest,
			Options options) {
		// Sends only when logged in and not reconnecting; in every other case the result is null.
		if (!connection.isReconnecting() && loggedIn) {
			return connection.sendRequestWithOptions(host, quoteRequest,
					options);
		}
		return null;
	}

	@Override
	public XmlNode requestQuote(String host, XmlNode quoteRequest) {
		if (!connection.isReconnecting() && loggedIn) {
			return connection.sendRequest(host, quoteRequest);
		}
		return null;
	}

	@Override
	public XmlNode parseQuote(XmlNode quoteNode) {
		// Wraps the quote node as the only child of a new request element.
		XmlNode request = new XmlNode("request");
		request.addChild(quoteNode);
		return request;
	}

	@Override
	public XmlNode formatQuote(XmlNode requestNode) {
		// Takes the request's first child; any exception, for example from a null node, yields
		// null.
		try {
			return (XmlNode) requestNode.getChildren().firstElement();
		} catch (Throwable ex) {
			return null;
		}
	}

	@Override
	public boolean isQuoteValid(XmlNode quoteNode) {
		try {
			// Valid only when the status attribute equals ok; a missing attribute throws inside
			// the try and yields false.
			return quoteNode.getAttribute("status").equals("ok");
		} catch (Throwable ex) {
			return false;
		}
	}

	@Override
	public boolean isEnabled() {
		return connection != null && connection.isOpen() && loggedIn;
	}

	@Override
	public boolean isReady() {
		// Because && binds tighter than ||, this is true during reset, during onReconnected, or
		// while a non-null connection reports it is reconnecting.
		return restarting || reconnecting || connection != null
				&& connection.isReconnecting();
	}

	@Override
	public void reset() {
		// restarting covers the whole reconnect and is cleared afterwards even if reconnect
		// throws, since the exception is caught and reported.
		restarting = true;
		try {
			reconnect();
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "restart");
		}
		restarting = false;
	}

	@Override
	public String getDisplayName() {
		ServerConfig2 config = getServerConfig();
		// Last version 1 selects the primary host and 2 the alternate; any other value gives an
		// empty name.
		if (config.getLastVersion() == 1) {
			return config.getPrimaryHost();
		}
		if (config.getLastVersion() == 2) {
			return config.getAlternateHost();
		}
		return "";
	}

	@Override
	public int getCode() {
		ServerConfig2 config = getServerConfig();
		// Same selection as getDisplayName: primary port for 1, alternate port for 2, otherwise 0.
		if (config.getLastVersion() == 1) {
			return config.getPrimaryPort();
		}
		if (config.getLastVersion() == 2) {
			return config.getAlternatePort();
		}
		return 0;
	}

	public ServerConfig2 getServerConfig() {
		return serverConfig;
	}

	private void loadServerConfig() {
		serverConfig.load();
	}

	private void saveServerConfig() {
		serverConfig.save();
	}

	private void loadCredentials() {
		credentials = new Credentials();
		// The settings-folder login file wins; only when it loads nothing is the older login.cvs
		// under the working folder tried, and if both give nothing the freshly constructed
		// Credentials are kept.
		XmlNode login = new XmlFile(LOGIN_FILE, true).load();
		if (login != null) {
			credentials = Credentials.fromXml(login);
		} else {
			String legacyLoginFile = CVSApplication.getWorkingFolder()
					+ "settings" + XmlFile.SEPARATOR + "login.cvs";
			XmlFile loginFile = new XmlFile(legacyLoginFile, true);
			login = loginFile.load();
			if (login != null) {
				credentials = Credentials.fromXml(login);
			}
		}
	}

	public boolean connect() {
		// Config is reloaded on every connect, so changes saved to the server file are used; the
		// final status matches the open result.
		setStatus(ConnectionState.CONNECTING);

		loadServerConfig();

		boolean result = connection.open();
		if (result) {
			setStatus(ConnectionState.CONNECTED);
		} else {
			setStatus(ConnectionState.UNABLE_TO_CONNECT);
		}
		return result;
	}

	public void disconnect() {
		// Does nothing when idle or already disconnected, so repeated calls produce no extra
		// status changes; automatic reconnect is turned off before the close.
		ConnectionState state = getState();
		if (state == ConnectionState.IDLE
				|| state == ConnectionState.DISCONNECTED) {
			return;
		}

		setStatus(ConnectionState.DISCONNECTING);

		connection.disableReconnect();
		connection.close();

		setStatus(ConnectionState.DISCONNECTED);
	}

	public void reconnect() {
		// Always steps through DISCONNECTING, DISCONNECTED and RECONNECTING, even if nothing was
		// open, then reopens with automatic reconnect on again; a successful open continues in
		// onReconnected, which logs in again.
		setStatus(ConnectionState.DISCONNECTING);

		loadServerConfig();
		connection.disableReconnect();
		connection.close();

		setStatus(ConnectionState.DISCONNECTED);

		setStatus(ConnectionState.RECONNECTING);
		connection.open();
		connection.enableReconnect();
		if (connection.isOpen()) {
			onReconnected();
		} else {
			setStatus(ConnectionState.UNABLE_TO_CONNECT);
		}
	}

	public void addApiListener(QuoteSink listener) {
		apiListeners.add(listener);
	}

	public void removeApiListener(QuoteSink listener) {
		apiListeners.removeIdentity(listener);
	}

	public void addNodeListener(ValidationCallback listener) {
		nodeListeners.add(listener);
	}

	public void removeNodeListener(ValidationCallback listener) {
		nodeListeners.removeIdentity(listener);
	}

	/**
	 * Passes through DISCONNECTED and UNLOADING, clears loggedIn, calls onStart on every non-null
	 * sink, then settles on RECONNECTING if the connection still allows reconnects, else
	 * DISCONNECTED.
	 */
	final void onDisconnected() {
		setStatus(ConnectionState.DISCONNECTED);

		setStatus(ConnectionState.UNLOADING);

		loggedIn = false;
		for (int i = 0; i < apiListeners.size(); i++) {
			QuoteSink listener = (QuoteSink) apiListeners.get(i);
			if (listener != null) {
				try {
					listener.onStart();
				} catch (Exception ex) {
					ErrorReporter.report(ex, getClass(),
							"Server / DoMQuotesServerAPI - disconnected");
				}
			}
		}

		if (connection != null && connection.isReconnectAllowed()) {
			setStatus(ConnectionState.RECONNECTING);
		} else {
			setStatus(ConnectionState.DISCONNECTED);
		}

	}

	/**
	 * reconnecting is held for the login so doLogin sends reconnected=true. A failed login
	 * disconnects and logs the user name; a good one goes LOGGING_IN, LOGGED_IN, LOADING, RUNNING
	 * inside login, then RELOADING, onUpdate to every sink, and RUNNING again.
	 */
	final void onReconnected() {
		setStatus(ConnectionState.RECONNECTED);

		reconnecting = true;

		try {
			if (!login()) {
				disconnect();
				String message = "Invalid user name and password when reconnected to server : "
						+ credentials.userName;
				connection.getLog().log("events", message);
			} else {
				setStatus(ConnectionState.RELOADING);
				for (int i = 0; i < apiListeners.size(); i++) {
					QuoteSink listener = (QuoteSink) apiListeners.get(i);
					if (listener != null) {
						try {
							listener.onUpdate();
						} catch (Exception ex) {
							ErrorReporter
									.report(ex, getClass(),
											"Server / DoMQuotesServerAPI - reconnected");
						}
					}
				}
				setStatus(ConnectionState.RUNNING);
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "reconnected");
		}
		// Cleared outside the try so a thrown error cannot leave the flag set.
		reconnecting = false;

	}

	/**
	 * Logs the configured primary host and port, then tells every non-null sink onEnd.
	 */
	final void onUnableToReconnect() {
		setStatus(ConnectionState.UNABLE_TO_CONNECT);

		String message = "Unable to reconnect to server : "
				+ serverConfig.getPrimaryHost() + ":"
				+ serverConfig.getPrimaryPort();
		connection.getLog().log("events", message);
		for (int i = 0; i < apiListeners.size(); i++) {
			QuoteSink listener = (QuoteSink) apiListeners.get(i);
			if (listener != null) {
				try {
					listener.onEnd();
				} catch (Exception ex) {
					ErrorReporter.report(ex, getClass(),
							"Server / DoMQuotesServerAPI - unableToReconnect");
				}
			}
		}

	}

	/**
	 * Forwards each received node to every registered ValidationCallback, reporting their
	 * exceptions rather than passing them on.
	 */
	final void onNodeReceived(XmlNode node) {
		for (int i = 0; i < nodeListeners.size(); i++) {
			ValidationCallback listener = (ValidationCallback) nodeListeners
					.get(i);
			if (listener != null) {
				try {
					listener.onValidated(node);
				} catch (Exception ex) {
					ErrorReporter.report(ex, getClass(),
							"Server / DoMQuotesServerAPI - nodeReceived");
				}
			}
		}
	}

	/**
	 * Same fan-out as onNodeReceived, passing the validation context along with the node.
	 */
	final void onRequestReceived(XmlNode node, ValidationContext context) {
		for (int i = 0; i < nodeListeners.size(); i++) {
			ValidationCallback listener = (ValidationCallback) nodeListeners
					.get(i);
			if (listener != null) {
				try {
					listener.onValidationWithContext(node, context);
				} catch (Exception ex) {
					ErrorReporter.report(ex, getClass(),
							"Server / DoMQuotesServerAPI - requestReceived");
				}
			}
		}
	}

	/**
	 * On success the status steps through LOADING to RUNNING; on failure it stays wherever doLogin
	 * left it.
	 */
	public boolean login() {
		boolean result = doLogin(reconnecting);
		if (result) {
			setStatus(ConnectionState.LOADING);
			setStatus(ConnectionState.RUNNING);
		}
		return result;
	}

	private boolean doLogin(boolean reconnect) {

		// Cleared first, so every early return below leaves the client logged out; a closed
		// connection or any null user name, password or firm id returns before any status change.
		loggedIn = false;

		/* Cannot log in without an open connection. */
		if (!connection.isOpen()) {
			return false;
		}

		if (credentials.userName == null || credentials.password == null
				|| credentials.firmId == null) {
			return false;
		}

		setStatus(ConnectionState.LOGGING_IN);

		XmlNode request = new XmlNode("request");
		XmlNode login = new XmlNode("login");
		login.setAttribute("userName", credentials.userName);
		login.setAttribute("password", credentials.password);
		login.setAttribute("firmId", credentials.firmId);
		// The login element carries the credentials, client type and version, the local address
		// when it resolves, whether this is a reconnect, the configured primary, and the server
		// actually in use.
		login.setAttribute("type", "ACTIVECVS");
		login.setAttribute("version", ProductConfig.getFullVersion());
		try {
			login.setAttribute("localIp", InetAddress.getLocalHost()
					.getHostAddress());
		} catch (Throwable ex) {
			/* The local address is optional. */
		}
		if (reconnect) {
			login.setAttribute("reconnected", "true");
		} else {
			login.setAttribute("reconnected", "false");
		}
		login.setAttribute("primaryHost", serverConfig.getPrimaryHost());
		login.setAttribute("primaryPort",
				String.valueOf(serverConfig.getPrimaryPort()));
		// The server in use is the alternate only when the last version is 2; otherwise the
		// primary is reported.
		String serverHost = serverConfig.getPrimaryHost();
		int serverPort = serverConfig.getPrimaryPort();
		if (serverConfig.getLastVersion() == 2) {
			serverHost = serverConfig.getAlternateHost();
			serverPort = serverConfig.getAlternatePort();
		}
		login.setAttribute("serverHost", serverHost);
		login.setAttribute("serverPort", String.valueOf(serverPort));

		request.addChild(login);

		// disable reconnections only if this login is not part of a reconnect
		// generated by actual connection problems
		if (!connection.isReconnecting())
			connection.disableReconnect();

		{
			// Flushes the active channel, then sends the login to the active host and takes the
			// response node the call returns.
			connection.flushActiveChannel();

			String host = connection.getActiveHost();

			XmlNode response = connection.sendRequest(host, request);
			// No response sets UNABLE_TO_LOGIN without disconnecting; a response whose status is
			// not ok also disconnects.
			if (response == null) {
				loggedIn = false;
				setStatus(ConnectionState.UNABLE_TO_LOGIN);
			} else if (response.getAttribute("status").equals("ok")) {
				// A redirect child closes the current connection, opens the redirect address as
				// primary with last version 1, and then restores the old primary, alternate and
				// version whether or not the open worked.
				XmlNode redirect = response.getChild("redirect");
				if (redirect != null) {
					loggedIn = false;
					byte activeIndex = serverConfig.getLastVersion();
					disconnect();
					boolean redirected = false;
					try {
						String ip = redirect.getAttribute("ip");
						int port = Integer.parseInt(redirect
								.getAttribute("port"));
						boolean permanent = false;
						if (redirect.getAttribute("permanent") != null) {
							permanent = Boolean.valueOf(
									redirect.getAttribute("permanent"))
									.booleanValue();
						}
						String oldPrimaryHost = serverConfig.getPrimaryHost();
						String oldSpareHost = serverConfig.getAlternateHost();
						int oldPrimaryPort = serverConfig.getPrimaryPort();
						int oldSparePort = serverConfig.getAlternatePort();
						serverConfig.setLastVersion((byte) 1);
						serverConfig.setPrimary(ip, port);
						setStatus(ConnectionState.CONNECTING);
						redirected = connection.open();
						setStatus(redirected ? ConnectionState.CONNECTED
								: ConnectionState.UNABLE_TO_CONNECT);
						serverConfig.setPrimary(oldPrimaryHost, oldPrimaryPort);
						serverConfig.setAlternate(oldSpareHost, oldSparePort);
						serverConfig.setLastVersion(activeIndex);
						// A permanent redirect overwrites the slot that was active, primary for 1
						// or alternate for 2, and saves the file; for any other version no slot
						// changes but the file is still saved.
						if (permanent) {
							if (activeIndex == 1) {
								serverConfig.setPrimary(ip, port);
							} else if (activeIndex == 2) {
								serverConfig.setAlternate(ip, port);
							}
							saveServerConfig();
						}
					} catch (Throwable ex) {
						// A missing or non-numeric port, or any other failure while handling the
						// redirect, is logged and makes the login return false.
						connection.getLog().log(
								"events",
								"error fetching the redirected server attributes:"
										+ ex.getLocalizedMessage());
						redirected = false;
					}
					if (!redirected) {
						return false;
					}

					// After a successful redirect the login is sent again on the new connection
					// with the same reconnect flag.
					return doLogin(reconnect);
				}
				// Only an ok response without a redirect logs in, and automatic reconnect is
				// turned back on here.
				loggedIn = true;
				connection.enableReconnect();
				setStatus(ConnectionState.LOGGED_IN);
			} else {
				loggedIn = false;
				setStatus(ConnectionState.UNABLE_TO_LOGIN);
				disconnect();
			}
		}
		return loggedIn;
	}

	public void logout() {

		// Ignored unless logged in; loggedIn is cleared and reconnects disabled before the logout
		// is sent, so the client counts as logged out whatever the send returns.
		if (!loggedIn) {
			return;
		}

		setStatus(ConnectionState.LOGGING_OUT);

		loggedIn = false;
		connection.disableReconnect();

		XmlNode request = new XmlNode("request");
		request.addChild(new XmlNode("logout"));

		Options options = new Options();
		options.verbose = true;

		String host = connection.getActiveHost();

		connection.sendRequestWithOptions(host, request, options);

		setStatus(ConnectionState.LOGGED_OUT);
	}

	public void close() {
		if (isReleased2()) {
			return;
		}

		// Does not close the connection: it only forwards onWorkspaceSaved, and does nothing after
		// release.
		if (connection != null) {
			connection.onWorkspaceSaved();
		}
	}

	@Override
	public void addStateListener(StateListener2 stateListener) {
		statusListeners.add(stateListener);
	}

	@Override
	public void removeStateListener(StateListener2 stateListener) {
		statusListeners.removeIdentity(stateListener);
	}

	private void setStatus(ConnectionState newStatus) {
		// Repeated states are dropped so listeners hear only real transitions; the first
		// transition from null is not logged but is still sent with a null old state.
		if (newStatus == status) {
			return;
		}
		ConnectionState oldStatus = status;
		status = newStatus;
		if (oldStatus != null) {
			DataSourcesLogger.logText("DOM - Server Status: " + "[" + oldStatus
					+ "]" + " -> " + "[" + newStatus + "]");
		}
		for (int i = 0; i < statusListeners.size(); i++) {
			StateListener2 stateListener = (StateListener2) statusListeners
					.get(i);
			// A failing state listener is reported and the remaining listeners are still told.
			try {
				stateListener.onStateChanged(oldStatus, newStatus);
			} catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(),
						"notify the server status change listeners");
			}
		}
	}

	@Override
	public ConnectionState getState() {
		return status;
	}

}
