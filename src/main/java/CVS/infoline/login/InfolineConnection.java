package CVS.infoline.login;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.serverconfig.ServerSettings;
import CVS.i18n.Messages;
import CVS.infoline.server.InfolineServer;
import CVS.infoline.server.InfolineServerApi;
import CVS.properties.ComboProperty;
import CVS.quotes.ServerAPI;
import CVS.wizard.ConfigWizard;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.util.HashMap;

/**
 * Responsible with connecting and reconnecting to the infoline
 * server.
 */
public class InfolineConnection {

	private final static String settingsPath = 
		CVSApplication.getWorkingFolder() +
		"settings" + XmlFile.SEPARATOR +
		"infoline_login.cvs";

	private static InfolineConnection instance;
	
	private InfolineServer server;
	private LoginStateListener listener;
	private String accountNumber;
	private String accessCode;
	private boolean hasCredentials;
	HashMap messages;
	Component owner;
	
	private ConnectionState state = new ConnectionState();	
	private boolean disposed;
		
	// register with the server API and load login credentials
	private InfolineConnection() {

		server = InfolineServerApi.ensureInstance();
		listener = new LoginStateListener(this);
		server.addListener(listener);	
		
		messages = new HashMap(1);
		loadCredentials();
		disposed = false;

	}
	
	// unregister from the server and clear the session
	private void dispose() {
	
		if (disposed)
			return;
		
		disposed = true;
		owner = null;
		
		server.removeListener(listener);
		server = null;
		listener = null;
		state.resetSession();
		
	}

	/**
	 * Gets the instance, creating it if needed, and sets the
	 * given component as the dialog owner.
	 */
	public static InfolineConnection getInstance(Component owner) {
		
		if (instance == null) {
			instance = new InfolineConnection();
		}
		
		instance.owner = owner;
		return instance;
		
	}

	/**
	 * Gets the instance. When it has to be created, the active CVS
	 * window is used as the dialog owner.
	 */
	public static InfolineConnection getInstance() {
		
		if (instance == null) {
			instance = getInstance(CVSApplication.getInstance().getActiveWindow2());
		}

		return instance;

	}
	
	/**
	 * Shuts down the infoline connection.
	 */
	public static void release() {
		
		if (instance != null) {
			instance.dispose();
			instance = null;
		}

	}
	
	/**
	 * Asks for the login credentials and connects to the active infoline server.
	 * An existing connection is closed first.
	 * If a connection attempt is already running, this method does nothing.
	 */
	public boolean connect() {
		
		// a connection attempt is already running
		if (state.getState() == ConnectionState.CONNECTING)
			return false;
			
		boolean loggedIn = showLoginDialog();
		
		if (loggedIn) {
			
			ConfigWizard.markStep("Infoline", true);

		   	if (state.isConnected()) {
				reconnectAsync();
		   	}
			
			ConnectTask task = new ConnectTask(this);
			task.start();
		}
		
		return loggedIn;
		
	}
	
	/**
	 * Connects to the active infoline server.
	 * If the user has already been connected, it will first
	 * try to disconnect, and then reconnect.
	 * If a connection attempt is already running, this method does nothing.
	 */
	public void reconnect() {
		
		// a connection attempt is already running
		if (state.getState() == ConnectionState.CONNECTING)
			return;

	   	if (state.isConnected()) {
			reconnectAsync();
	   	}
		
		setState(ConnectionState.CONNECTING);
		ConnectTask task = new ConnectTask(this);
		task.start();
		
	}


	public void reconnectAsync() {
	   ReconnectTask task = new ReconnectTask(this);
	   task.start();
	}

	
	private void loadCredentials() {

		XmlNode loginNode = new XmlFile(settingsPath, true).load();
		if (loginNode != null) {
			try {
				accountNumber = loginNode.getAttribute("account_nr");
				accessCode = loginNode.getAttribute("access_code");
				hasCredentials = true;
			} catch (NullPointerException e) {
			}
		} else {
			hasCredentials = false;
		}

	
	}
	
	private void saveCredentials() {
	
		// As the setup wizard's Infoline step: the current user keeps no file, so only a
		// real-time user's login is loaded as credentials.
		if (!hasCredentials) {
			new XmlFile(settingsPath, true).delete();
			return;
		}

		XmlNode loginNode = new XmlNode("login");
		
		if (accountNumber != null) {
			loginNode.setAttribute("account_nr", accountNumber);
		}
		
		if (accessCode != null) {
			loginNode.setAttribute("access_code", accessCode);
		}
		
		new XmlFile(settingsPath, true).save(loginNode);
		
	}


	private boolean showLoginDialog() {
		
		LoginDialog dialog = new LoginDialog(accountNumber, accessCode, hasCredentials);
		dialog.showPopupTitled(
			CVSApplication.getInstance().getActiveWindow2(),
			Messages.getMessage("General", "id_infoline_authentification", messages),
			true);
		
		if (dialog.isAccepted()) {
			
			accountNumber = dialog.getUserName();
			accessCode = dialog.getPassword();
			hasCredentials = dialog.isRealTimeUser();
			saveCredentials();
			return true;
		
		} else {
		
			return false;
		
		}
	
	}
	
	// connect to the server and log in
	void connectInternal(ConnectTask task) {
	
		setState(ConnectionState.CONNECTING);
		
		if (!server.connect()) {
	   	   
			ServerSettings settings = 
				InfolineServerApi.ensureInstance().getSettings();
		   		   
		   messages.put("primaryHost", settings.getPrimaryHost());
		   messages.put("primaryPort", String.valueOf(settings.getPrimaryPort()));
		   String text = Messages.getMessage(
				   "General", 
				   "id_connectionFailed_to_primary", 
				   messages);
		   
		   MessageWindow w = new MessageWindow(text, MessageWindow.errorLevel);
		    w.setTitle(Messages.getMessage("General", "connection_error_message"));
		    w.showPopupOnTop(owner, true);
			w.destroy();
			setState(ConnectionState.DISCONNECTED);
		   	return;
		   
		} 
	
		task.setStatus(Messages.getMessage("General", "check_identity_message"));
			
		boolean loggedIn;
		int firmId = 0;
		String strFirmId = "";
		String username = ServerAPI.getInstance().getUserName();
		XmlFile firmIdFile = 
			new XmlFile(CVSApplication.getWorkingFolder() + "settings" + 
					XmlFile.SEPARATOR + "login.cvs", true);
		XmlNode firmNode = firmIdFile.load();

		if (firmNode != null) {
			strFirmId = firmNode.getAttribute("firmId");
		}
		if (hasCredentials) {
			loggedIn = server.login(accountNumber, accessCode, username, strFirmId);
		} else {
			loggedIn = server.login(username, strFirmId);
		}
		
		if (!loggedIn) {
			
			setState(ConnectionState.DISCONNECTED);
			
			if (showLoginDialog()) {
				connectInternal(task);
			}
			
		} else{
			setState(ConnectionState.CONNECTED);
		}
		
	}
	
	public boolean checkLogin()
	{
		int firmId = 0;
		String strFirmId = "";
		String username = ServerAPI.getInstance().getUserName();
		XmlFile firmIdFile = 
			new XmlFile(CVSApplication.getWorkingFolder() + "settings" + 
					XmlFile.SEPARATOR + "login.cvs", true);
		XmlNode firmNode = firmIdFile.load();

		if (firmNode != null) {
			strFirmId = firmNode.getAttribute("firmId");
		}
		
		boolean loggedIn;
		if (hasCredentials)
		{
			loggedIn = server.login(accountNumber, accessCode, username, strFirmId);
		}
		else
		{
			loggedIn = server.login(username, strFirmId);
		}
		
		return loggedIn;
	}
		
	// marks the connection as lost and logs out
	final void onConnectionLost() {
	
		if (state.getState() != ConnectionState.CONNECTING) {
			setState(ConnectionState.DISCONNECTED);
		}
		
		try {
			server.logout();
		} catch (NullPointerException e) {
			// the server is cleared on dispose
		}
	
	}
	
	void setState(byte value) {
		state.setState(value);
	}
	
	public boolean isConnected() {
		
		return state.isConnected();
	
	}

	public boolean isConnecting() {
		
		return state.getState() == ConnectionState.CONNECTING;
	
	}

	public ComponentPanel getStatusView() {
		
		return state.getView();
	
	}

	public boolean hasStoredCredentials() {
	
		return hasCredentials;
	
	}
	
	public void setSession(ComboProperty property) {
		state.setSession(property);
	}

}
