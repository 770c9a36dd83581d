/*
 * Singleton client for the infoline server. Settings loaded from infoline_server.xml in the
 * working folder configure a ServerConnection. Every request is an XML node wrapped in a request
 * element and sent to the connection's active host. connect registers this object as the
 * connection's state listener; its onStart and onUpdate callbacks clear or re-check the login and
 * are relayed to listeners added through addListener. A successful login also stores quota and
 * charge values in static fields shared by all callers.
 */
package CVS.infoline.server;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.connection.Options;
import CVS.connection.ServerConnection;
import CVS.connection.StateListener;
import CVS.serverconfig.ServerSettings;
import CVS.infoline.login.InfolineConnection;
import CVS.util.ErrorReporter;
import CVS.util.LogCategory;
import CVS.util.LogManager;
import CVS.util.LogManager2;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Represents a client connection to the infoline server.
 * The hosts are taken from the infoline_server.xml settings file.
 */
public class InfolineServerApi
	implements 
	StateListener,
	InfolineListener,
	InfolineServer,
	InfolineEventSink,
	InfolineRequester
{

	private final static String settingsPath = 
		CVSApplication.getWorkingFolder() +
		"settings" + XmlFile.SEPARATOR +
		"infoline_server.xml";

	private ServerSettings settings;
	private static InfolineServerApi instance;
	private ServerConnection api;
	/**
	 * Set true only by a login answered with status ok, and cleared by onStart, a failed login and
	 * logout.
	 */
	private boolean loggedIn;
	private Vector listeners;
	private boolean shutdown;
	
	/**
	 * These defaults are kept until a successful login supplies parseable values, and each one is
	 * updated on its own.
	 */
	private static int freeQuota = 100;
	private static int chargedQuota = 100; 
	private static int charge = 7;
		
	public static void setCharge(int charge) {
		InfolineServerApi.charge = charge;
	}
	
	public static void setChargedQuota(int chargedQuota) {
		InfolineServerApi.chargedQuota = chargedQuota;
	}
	
	public static void setFreeQuota(int freeQuota) {
		InfolineServerApi.freeQuota = freeQuota;
	}
	
	private InfolineServerApi() {
	
		settings = new ServerSettings(settingsPath);
		settings.load();
		// Compression is turned off after load, overriding whatever the file holds.
		settings.setCompressed(false);
		api = new ServerConnection(settings, LogManager2.getInstance().getLog(LogCategory.ILINE));
		loggedIn = false;
		listeners = new Vector();
		shutdown = false;
		
	}
	
	/**
	 * Logs out while the connection is still usable, then drops the listeners before releasing the
	 * connection.
	 */
	private void shutdown() {
	
		shutdown = true;
		logout();
		listeners.clear();
		api.release();

	}
	
	/**
	 * Gets the global infoline server API instance, creating it if needed.
	 */
	public static InfolineServerApi getInstance() {
	
		if (instance == null) {
			instance = new InfolineServerApi();
		}

		return instance;
	
	}
	
	/**
	 * Ensures that there is an instance of this class and returns it.
	 */
	public static InfolineServerApi ensureInstance() {
		if (instance == null)
			instance = getInstance();
		return instance;
	}
	
	public static void release() {
		
		if (instance != null) {
			instance.shutdown();
			instance = null;
		}
	
	}
	
	/**
	 * Gets the settings used to configure the connection.
	 */
	public ServerSettings getSettings() {
		return settings;
	}
	
	@Override
	public void addListener(StateListener listener) {
		// Null listeners are ignored. Duplicates are stored again and would be notified twice.
		if (listener != null)
			listeners.addElement(listener);
	}

	@Override
	public void removeListener(StateListener listener) {
		listeners.removeElement(listener);
	}
	
	// ensure all listeners are notified if connection is lost
	private void notifyDisconnected() {
	
		for (int i = 0; i < listeners.size(); i++) {
			StateListener listener = (StateListener)listeners.elementAt(i);
			// Each listener is called in its own try, so one failing listener is reported and the
			// rest are still notified.
			try {
				listener.onStart();
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "Modules/Infoline/Connection/CVSInfolineServerAPI - disconnected");
			}
		}
	
	}
	
	// ensure all listeners are notified when the connection is restored
	private void notifyReconnected() {
	
		for (int i = 0; i < listeners.size(); i++) {
			StateListener listener = (StateListener)listeners.elementAt(i);
			try {
				// Same pattern as notifyDisconnected, relaying onUpdate instead.
				listener.onUpdate();
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "Modules/Infoline/Connection/CVSInfolineServerAPI - reconnected");
			}
		}
	
	}
	
	@Override
	public XmlNode getPortfolio() {
	
		XmlNode response = requestChild(
			new XmlNode("portfolio"));
		
		if (response == null)
			return null;
		
		return response;
	
	}

	@Override
	public XmlNode sendRequest(XmlNode request) {
		
		XmlNode response = requestChild(request);
		
		if (response == null)
			return null;
		
		return response;
	
	}
	
	@Override
	public boolean login(String cbUser, String firmId) {
		// Null credentials make the full login leave out account_nr and access_code.
		return login(null, null, cbUser, firmId);
	}
	
	@Override
	public boolean login(String accountNumber, String accessCode, String cbUser, String firmId) {

		XmlNode request = new XmlNode("request");
		XmlNode loginNode = new XmlNode("login");
		
		// Both values are needed; with only one of them, the request carries neither.
		if (accountNumber != null && accessCode != null) {
			loginNode.setAttribute("account_nr", accountNumber);
			loginNode.setAttribute("access_code", accessCode);
		}
		
		loginNode.setAttribute("cb_user", cbUser);
		// Only null is replaced by "cvs"; any other firm id is sent as given.
		if (firmId == null) 
			firmId = "cvs";
		loginNode.setAttribute("firm_id", firmId);
		
		request.addChild(loginNode);
		
		String host = api.getActiveHost();
		XmlNode response = api.sendRequest(host, request);
		
		// No response counts as a failed login without closing the connection. A non-ok status
		// also disconnects.
		if (response == null) {
		
			loggedIn = false;
		
		} else if (response.getAttribute("status").equals("ok")) {
		
			loggedIn = true;
			XmlNode result = response.getChild("login");
			
			// Missing or malformed values are swallowed and the previous value stays. For example,
			// charge="abc" leaves charge at 7 if it was never set.
			try {
				setFreeQuota(Integer.parseInt(result.getAttribute("free_quota")));
			} catch (Throwable t) {
			}
			
			try {
				setChargedQuota(Integer.parseInt(result.getAttribute("charged_quota")));
			} catch (Throwable t) {
			}
			
			try {
				setCharge(Integer.parseInt(result.getAttribute("charge")));
			} catch (Throwable t) {
			}
			
			// Reconnection is enabled only once a login succeeds.
			api.enableReconnect();
		
		} else {
				
			loggedIn = false;
			disconnect();
			XmlNode message = response.getChild("message");
		
		}
		
		return loggedIn;
	
	}
	
	@Override
	public boolean logout() {
	
		// Skipped while reconnecting or when not logged in, returning false. loggedIn is cleared
		// before sending and the reply is not checked, so true only means a logout was attempted.
		if (!api.isReconnecting() && loggedIn) {
		
			loggedIn = false;
			XmlNode logoutNode = new XmlNode("logout");
			XmlNode request = new XmlNode("request");
			request.addChild(logoutNode);
			Options options = new Options();
			options.verbose = true;
			
			String host = api.getActiveHost();
			api.sendRequestWithOptions(host, request, options);
			
			return true;
		
		} else {
		
			return false;
		
		}
	
	}
	
	@Override
	public boolean connect() {
	
		// Registered before opening and removed if open fails, so this object listens only to an
		// opened connection.
		api.addListener(this);
		boolean opened = api.open();
		
		if (!opened)
			api.removeListener(this);
		
		return opened;
	
	}
	
	public void disconnect() {
	
		api.close();
		api.removeListener(this);
	
	}
	
	@Override
	public void onStart() {
	
		// The login no longer holds, so the flag is cleared before listeners are told.
		loggedIn = false;
		notifyDisconnected();
	
	}
	
	@Override
	public void onUpdate() {
		
		// After the connection comes back, logs in again with the stored credentials through
		// InfolineConnection. Only a successful login relays onUpdate; otherwise the user is asked
		// to log in manually and the event is logged.
		if (!InfolineConnection.getInstance().checkLogin()) {
					
			CVSApplication application = CVSApplication.getInstance();
			String message = "Could not automatically reconnect to infoline server.\n";
			message += "Please relogin manually.";
			MessageWindow window = new MessageWindow(message, MessageWindow.errorLevel);
			window.showPopupTitled(
					application.getActiveWindow2(),
					"Infoline Connection Error", false);
			message = "Invalid user name and password when reconnected to infoline server.";
				
		   	LogManager log = api.getLog();
		   	if (log != null) {
				
		   		log.log("events", message);
		   	}
			
		}
		else {
			notifyReconnected();
		}
	
	}
	
	@Override
	public void onEnd() {
		
		// Shows the same manual-relogin error as a failed relogin, without waiting, and logs the
		// reconnect failure.
		CVSApplication application = CVSApplication.getInstance();
		String message = "Could not automatically reconnect to infoline server.\n";
		message += "Please relogin manually.";
		MessageWindow window = new MessageWindow(message, MessageWindow.errorLevel);
		window.showPopupTitled(
				application.getActiveWindow2(),
				"Infoline Connection Error", false);
		
		LogManager log = api.getLog();
		if (log != null) {
			
			log.log("events", "Unable to reconnect to infoline server !");
		}
				
	}
	
	/**
	 * Returns the first child of an ok response. No response, a non-ok status or a childless
	 * response all give null. For example, a portfolio request returns the response's first child
	 * rather than the whole response.
	 */
	private XmlNode requestChild(XmlNode node) {
	
		XmlNode request = new XmlNode("request");
		request.addChild(node);
	
		String host = api.getActiveHost();
		XmlNode response = api.sendRequest(host, request);
		
		if (response == null)
			return null;
		
		if (!response.getAttribute("status").equals("ok"))
			return null;
		
		try {
			return (XmlNode)response.getChildren().firstElement();
		} catch (NoSuchElementException e) {
			return null;
		}
	
	}
	
}
