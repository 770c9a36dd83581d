package CVS.auth3;

/// Gibt die Parameter für die Anmeldung beim IdP zurück.
///
public class AuthConfig
{
	/// Singleton
	///
	public static AuthConfig getInstance ()
	{
		// Double-checked locking; it depends on instance being volatile.
		if (instance == null)
		{
			synchronized (AuthConfig.class)
			{
				if (instance == null)
				{
					instance = new AuthConfig ();
				}
			}
		}
		
		return instance;
	}
	
	/// Lädt die Anmeldedaten (Parameter) für die UAT Umgebung.
	///
	private AuthConfig ()
	{
		// The first getInstance therefore also creates UatDefaults and UserSettings, which read
		// their XML files.
		reload ();
	}
	
	/// Gibt den Authentifizierungsmodus zurück.
	///
	/// Ist kein Modus bekannt, wird er über den Remote-Schalter ermittelt,
	/// ersatzweise wird der Legacy Modus verwendet.
	///
	public AuthMode getAuthMode ()
	{
		AuthMode mode = this.authMode;
		
		// Only a null mode starts the remote query, and that happens while holding the lock. The
		// result is cached, LEGACY at worst, so later calls return it directly.
		synchronized (this) {
			mode = resolveAuthMode (mode);
			this.authMode = mode;
		}
		
		return mode;
	}

	/// Host des Dienstes.
	///
	public String getServerHost (){
		return this.serverHost;
	}
	
	/// Der Port mit dem der Server erreichbar ist.
	///
	public String getServerPort (){
		return this.serverPort;
	}

	/// Host des AuthServers
	///
	public String getAuthHost (){
		return this.authHost;
	}

	/// Keycloak realm
	///
	public String getRealm () {
		return this.realm;
	}

	/// Das Protokoll für die Authentifizierungsanfrage beim IdP.
	///
	public String getProtocol () {
		return this.protocol;
	}

	/// Scope der Authentifizierung
	///
	public String getScope (){
		return this.scope;
	}

	/// ClientID
	///
	public String getClientId (){
		return this.clientId;
	}

	/// Client secret
	///
	public String getClientSecret (){
		return this.clientSecret;
	}

	/// Lokaler Callback Port
	///
	public int getCallbackPort (){
		return this.callbackPort;
	}
		
	/// Host des PTS Servers
	///
	public String getPtsHost (){
		return this.ptsHost;
	}

	/// Portnummer des PTS Diensts.
	///
	public String getPtsPort (){
		return this.ptsPort;
	}

	/// Neu Ladet die UAT Config.
	///
	public void reload ()
	{
		UatDefaults keycloakDefaults = UatDefaults.getInstance ();
		UatConfig defaults = keycloakDefaults.getDefaults ();

		UserSettings settings = UserSettings.getInstance ();
		UatConfig uat = settings.getSettings ();

		this.serverHost = uat.getServerHost ();
		// Each field: the user value wins unless it is null or empty; then the config_uat.xml
		// default applies.
		if (this.serverHost == null || this.serverHost.isEmpty ())
			this.serverHost  = defaults.getServerHost ();

		this.serverPort = uat.getServerPort ();
		if (this.serverPort == null || this.serverPort.isEmpty ())
			this.serverPort = defaults.getServerPort ();

		this.clientId = uat.getClientId ();
		if (this.clientId == null || this.clientId.isEmpty ())
			this.clientId = defaults.getClientId ();

		this.protocol = uat.getProtocol ();
		if (this.protocol == null || this.protocol.isEmpty ())
			this.protocol = defaults.getProtocol ();

		this.realm = uat.getRealm ();
		if (this.realm == null || this.realm.isEmpty ())
			this.realm = defaults.getRealm ();

		this.scope = uat.getScope ();
		if (this.scope == null || this.scope.isEmpty ())
			this.scope = defaults.getScope ();

		this.clientSecret = uat.getClientSecret ();
		if (this.clientSecret == null || this.clientSecret.isEmpty ())
			this.clientSecret = defaults.getClientSecret ();

		this.authHost = uat.getAuthHost ();
		if (this.authHost == null || this.authHost.isEmpty ())
			this.authHost = defaults.getAuthHost ();

		// If both values are empty, callbackPort keeps its previous value, 0 on the first load. A
		// non-numeric port makes parseInt throw out of reload and the constructor.
		String port = uat.getCallbackPort ();
		if (port == null || port.isEmpty ())
			port = defaults.getCallbackPort ();

		if (port != null && !port.isEmpty ())
			this.callbackPort = Integer.parseInt (port);

		this.ptsHost = uat.getPtsHost ();
		if (this.ptsHost == null || this.ptsHost.isEmpty ())
			this.ptsHost = defaults.getPtsHost ();

		this.ptsPort = uat.getPtsPort ();
		if (this.ptsPort == null || this.ptsPort.isEmpty ())
			this.ptsPort = defaults.getPtsPort ();

		// May be null again, so the next getAuthMode repeats the remote query.
		synchronized (this) {
			this.authMode = settings.getAuthMode ();
		}
	}

	/// Setzt den lokalen Callback Port.
	///
	public void setCallbackPort (int port){
		// Changes only this in-memory value; the next reload overwrites it.
		this.callbackPort = port;
	}
	
	/// True, wenn der Benutzer die Authentifizierungsdaten geändert hat.
	///
	public boolean hasUserOverrides () {

		UserSettings settings = UserSettings.getInstance ();
		
		if (settings.hasAuthChanges ())
			return true;
		
		return false;
	}

	// ----------------------------------------------------------------
	// -------------------------- Helper  -----------------------------
	// ----------------------------------------------------------------

	private AuthMode resolveAuthMode (AuthMode mode)
	{
		if (mode == null)
		{
			RemoteAuthController auth;
			// A temporary controller is created and released for each query.
			auth = new RemoteAuthController ();
			
			mode = auth.getMode ();
			auth.release ();
			

			if (mode == null)
				LoginLog.getInstance ().log ("UAT - auth remote switch inaccessible");
			
			else
				LoginLog.getInstance ().log ("UAT - auth remote switched to: " + LoginLog.getInstance ().authName (mode));
		}
		
		if (mode == null)
		{
			// Fallback when the remote switch gave no mode.
			mode = AuthMode.LEGACY;
			LoginLog.getInstance ().log ("UAT - auth defaulted to: " + LoginLog.getInstance ().authName (mode));
		}
		
		return mode;
	}
	
	// ----------------------------------------------------------------
	// -------------------------- Locals  -----------------------------
	// ----------------------------------------------------------------
	
	/// Instanz
	///
	private static volatile AuthConfig instance = null;
	
	/// Host des Servers
	///
	private String serverHost;
	
	/// Serverport
	///
	private String serverPort;
	
	/// Der Host des AuthServers.
	///
	private String authHost;

	/// Das Realm in Keycloak. 
	///
	private String realm;

	/// Das Protokoll für die Authentifizierungsanfrage beim IdP.
	///
	private String protocol;

	/// Der Bereich, in dem der Client für den Benutzer Rolle anfragt.
	///
	private String scope;

	/// ClientID.
	///
	private String clientId;

	/// Das Passwort des Clients
	///
	private String clientSecret;

	/// Der lokale Callback Port.
	///
	private int callbackPort;

	/// Hostname des PTS Servers
	///
	private String ptsHost;

	/// Portnummer des PTS Servers
	///
	private String ptsPort;

	/// Authentifizierungsmodus
	///
	private AuthMode authMode;
}
