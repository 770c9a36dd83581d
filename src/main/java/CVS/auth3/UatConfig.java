package CVS.auth3;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/// Settings für die UAT-Umgebung.
///
public class UatConfig
{
	/// Initialisiert die Felder mit den Defaultwerten.
	///
	public UatConfig ()
	{
		serverHost		= "app-host.example";
		serverPort		= "8966";
		authHost		= "login-host.example";
		// The realm default comes from the trimmed firm id, so building any UatConfig loads the
		// credentials; a null firm id makes trim throw.
		realm			= LoginCredentials.load ().getFirmId ().trim ();
		protocol		= "openid-connect";
		clientId		= "YOUR_CLIENT_ID";
		clientSecret	= "YOUR_CLIENT_SECRET";
		scope			= "openid";
		// Kept as text; AuthConfig.reload parses it with Integer.parseInt, so it must consist of
		// digits.
		callbackPort	= "0";
		ptsHost			= "gateway-host.example";
		ptsPort			= "9008";
	
		// Freshly built defaults count as unchanged.
		serverChanged	= false;
		authChanged		= false;
		ptsChanged		= false;
	}
	
	/// Kopiert die Werte von <code>other</code>. Es gibt keine gemeinsam 
	/// genutzten Felder.
	///
	public UatConfig (UatConfig other)
	{
		// The change flags are not copied; a copy always starts with all three false.
		this.serverHost		= other.serverHost;
		this.serverPort		= other.serverPort;
		this.authHost		= other.authHost;
		this.realm			= other.realm;
		this.protocol		= other.protocol;
		this.clientId		= other.clientId;
		this.clientSecret	= other.clientSecret;
		this.scope			= other.scope;
		this.callbackPort	= other.callbackPort;
		this.ptsHost		= other.ptsHost;
		this.ptsPort		= other.ptsPort;
	}

	/// Der Host, auf dem der Server läuft.
	///
	/// @return
	///		Der Dienstehostname, aber mit ohne das http(s)://
	///
	public String getServerHost (){
		return this.serverHost;
	}
	
	/// Der Port auf dem der Dienst zu erreichen ist.
	///
	/// @return
	///		Portnummer des Hostrechners.
	///
	public String getServerPort (){
		return this.serverPort;
	}
		
	/// Setzt den neuen Servernamen und Port.
	///
	public void setServer (String host, String port)
	{
		// equals is called on the current value, so a null field throws while a null argument
		// simply counts as a change. Setting a value back to its old one leaves the flag set; only
		// saveToXml and loadFromXml clear it.
		if (this.serverHost.equals (host) && this.serverPort.equals (port))
			return;
		
		this.serverHost = host;
		this.serverPort = port;
	
		this.serverChanged = true;
	}

	/// Der Host für die Authentifizierung.
	///
	public String getAuthHost () {
		return this.authHost;
	}
	
	/// Veraendert den Authservice Host.
	///
	public void setAuthHost (String host)
	{
		// Host, realm and callback port all feed the single authChanged flag.
		if (this.authHost.equals (host))
			return;
		
		this.authHost = host;
		this.authChanged = true;
	}

	/// Name des Realms für die Authentifizierungsanfrage beim IdP.
	///
	public String getRealm () {
		return this.realm;
	}
	
	/// Veraendert den Realm, der für die Verbindung herangezogen wird.
	///
	public void setRealm (String realm)
	{
		if (this.realm.equals (realm))
			return;
		
		this.realm = realm;
		this.authChanged = true;
	}

	/// Das Protokoll für die Authentifizierungsanfrage beim IdP.
	///
	public String getProtocol () {
		return this.protocol;
	}

	/// Die Dienste unter denen der Benutzer sich anmelden kann.
	///
	public String getScope() {
		return this.scope;
	}
	
	/// Der Name des Clients, unter dem die Anfrage mit dem IdP
	/// durchgeführt wird.
	///
	public String getClientId() {
		return this.clientId;
	}
	
	/// Das Passwort des Clients.
	///
	public String getClientSecret () {
		return this.clientSecret;
	}

	/// Der lokale Callback Port.
	///
	public String getCallbackPort (){
		return this.callbackPort;
	}

	/// Änderung des Callback Ports
	///
	public void setCallbackPort (String port)
	{
		// The callback port counts as an authentication change, not a server change.
		if (this.callbackPort.equals (port))
			return;
		
		this.callbackPort = port;
		this.authChanged = true;
	}
	
	/// Name oder Adresse des PTS Servers
	///
	public String getPtsHost () {
		return this.ptsHost;
	}

	/// Port des PTS Servers
	///
	public String getPtsPort () {
		return this.ptsPort;
	}
	
	/// Änderung des PTS Servers
	///
	public void setPts (String host, String port) 
	{
		if (this.ptsHost.equals (host) && this.ptsPort.equals (port)) 
			return;
		
		this.ptsHost = host;
		this.ptsPort = port;
		
		this.ptsChanged = true;
	}
	
	/// Überträgt alle Daten in den XML Wurzelknoten.
	///
	public void saveToXml (XmlNode parent)
	{
		// Layout: server/url, server/port; kc/url, realm, protocol, scope, client, secret,
		// callback; pts/host, pts/port.
		try
		{
			XmlNode serverNode, urlNode, portNode;
			serverNode = new XmlNode ("server");
			urlNode = new XmlNode ("url");
			urlNode.setText (this.serverHost);
			serverNode.addChild (urlNode);
			portNode = new XmlNode ("port");
			portNode.setText (this.serverPort);
			serverNode.addChild (portNode);
			
			XmlNode kcNode, kcUrlNode, realmNode, protocolNode, 
			        scopeNode, clientNode, secretNode, callbackNode;

			kcNode = new XmlNode ("kc");
			kcUrlNode = new XmlNode("url");
			kcUrlNode.setText(this.authHost);
			kcNode.addChild(kcUrlNode);

			realmNode = new XmlNode ("realm");
			realmNode.setText (this.realm);
			kcNode.addChild (realmNode);

			protocolNode = new XmlNode ("protocol");
			protocolNode.setText (this.protocol);
			kcNode.addChild(protocolNode);

			scopeNode = new XmlNode ("scope");
			scopeNode.setText (this.scope);
			kcNode.addChild (scopeNode);

			clientNode = new XmlNode ("client");
			clientNode.setText (this.clientId);
			kcNode.addChild (clientNode);

			secretNode = new XmlNode ("secret");
			secretNode.setText (this.clientSecret);
			kcNode.addChild (secretNode);

			callbackNode = new XmlNode ("callback");
			callbackNode.setText(this.callbackPort);
			kcNode.addChild(callbackNode);
			
			XmlNode ptsNode, ptsHostNode, ptsPortNode;
			
			ptsNode = new XmlNode ("pts");
			ptsHostNode = new XmlNode ("host");
			ptsHostNode.setText (this.ptsHost);
			ptsNode.addChild (ptsHostNode);
			
			ptsPortNode = new XmlNode ("port");
			ptsPortNode.setText (this.ptsPort);
			ptsNode.addChild (ptsPortNode);
			
			// The three groups are attached only after all nodes are built, so an exception while
			// building leaves parent unchanged.
			parent.addChild (serverNode);
			parent.addChild (kcNode);
			parent.addChild (ptsNode);
		}
		
		catch (Throwable th)
		{
			ErrorReporter.report (th, this.getClass(), "UAT config - save to xml");
		}
		
		// Flags are cleared even if building failed. This method only fills the node; writing the
		// file is up to the caller.
		this.serverChanged = false;
		this.authChanged = false;
		this.ptsChanged = false;
	}

	/// Kopiert alle Daten aus dem XML Knoten.
	///
	public void loadFromXml (XmlNode parent)
	{
		try
		{
			XmlNode serverNode, urlNode, portNode;
			serverNode = parent.getChild ("server");
			urlNode = serverNode.getChild ("url");
			portNode = serverNode.getChild ("port");
			
			XmlNode kcNode, kcUrlNode, realmNode, protocolNode, 
			        scopeNode, clientNode, secretNode, callbackNode;

			// All lookups happen before any field is assigned, so an exception here leaves every
			// field unchanged.
			kcNode = parent.getChild ("kc");
			kcUrlNode = kcNode.getChild("url");
			realmNode = kcNode.getChild ("realm");
			protocolNode = kcNode.getChild ("protocol");
			scopeNode = kcNode.getChild ("scope");
			clientNode = kcNode.getChild ("client");
			secretNode = kcNode.getChild ("secret");
			callbackNode = kcNode.getChild ("callback");
			
			XmlNode ptsNode, ptsHostNode, ptsPortNode;
			
			ptsNode = parent.getChild ("pts");
			ptsHostNode = ptsNode.getChild ("host");
			ptsPortNode = ptsNode.getChild ("port");
			
			// A missing element or null text keeps the current value; empty text does replace it.
			// AuthConfig later treats empty as unset and uses the default.
			if (urlNode != null && urlNode.getText () != null)
				this.serverHost = urlNode.getText ();

			if (portNode != null && portNode.getText () != null)
				this.serverPort = portNode.getText ();
			
			if (kcUrlNode != null && kcUrlNode.getText() != null)
				this.authHost = kcUrlNode.getText();
			
			if (realmNode != null && realmNode.getText () != null)
				this.realm = realmNode.getText ();

			if (protocolNode != null && protocolNode.getText () != null)
				this.protocol = protocolNode.getText ();
			
			if (scopeNode != null && scopeNode.getText () != null)
				this.scope = scopeNode.getText ();
			
			if (clientNode != null && clientNode.getText () != null)
				this.clientId = clientNode.getText ();
			
			if (secretNode != null && secretNode.getText () != null)
				this.clientSecret = secretNode.getText ();

			if (callbackNode != null && callbackNode.getText() != null)
				this.callbackPort = callbackNode.getText();
			
			if (ptsHostNode != null && ptsHostNode.getText () != null)
				this.ptsHost = ptsHostNode.getText ();
			
			if (ptsPortNode != null && ptsPortNode.getText () != null)
				this.ptsPort = ptsPortNode.getText ();
		}
		
		catch (Throwable th)
		{
			ErrorReporter.report (th, this.getClass(), "UAT config - load from xml");
		}
		
		// Flags are cleared after loading, even when loading failed partway.
		this.serverChanged = false;
		this.authChanged = false;
		this.ptsChanged = false;
	}

	/// Auskunft über Änderungen im Authentifizierungsteil.
	///
	public boolean isAuthChanged () {
		return this.authChanged;
	}
	
	/// True, wenn Daten geändert worden sind und noch nicht in die Settings übernommen 
	/// worden sind.
	///
	public boolean isChanged (){
		// isAuthChanged covers only the kc group; this also includes server and pts edits.
		return this.serverChanged || this.authChanged || this.ptsChanged;
	}
	
	// ------------------------------------------------------------
	// ----------------------   Locals  ---------------------------
	// ------------------------------------------------------------
	
	/// Hostname des Servers.
	///
	private String serverHost;
	
	/// Port des Servers
	///
	private String serverPort;

	/// Der Hostname des Servers, der für die Authentifizierung verwendet wird. 
	///
	private String authHost;

	/// Name des Clients, unter dem die Anfrage mit dem IdP durchgeführt wird.
	///
	private String clientId;

	/// Das Passwort des Clients.
	///
	private String clientSecret;

	/// Portnummer des Callback Handlers.
	///
	private String callbackPort;

	/// Hostname des PTS Servers.
	///
	private String ptsHost;

	/// PTS Port
	///
	private String ptsPort;
	
	/// Name des Realms für die Authentifizierungsanfrage beim IdP.
	///
	private String realm;

	/// Das Protokoll für die Authentifizierungsanfrage beim IdP.
	///
	private String protocol;

	/// Die Dienste unter denen der Benutzer sich anmelden kann.
	///
	private String scope;

	/// Zeigt an, dass Daten für den Server geändert worden sind. Diese sind noch
	/// nicht aktiv.
	///
	private boolean serverChanged;
	
	/// Zeigt an, dass Authentifizierungsddaten geändert worden sind. Diese sind 
	/// noch nicht aktiv.
	///
	private boolean authChanged;
	
	/// Änderungen im Teil für den PTS Server
	///
	private boolean ptsChanged;
}
