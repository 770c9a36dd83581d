package CVS.auth2;

import CVS.ComponentsV2.PopupContent;

import java.awt.BorderLayout;

/// Erzeugt das Keycloak Formular und zeigt dieses in einem Popup Fenster.
///
class LoginPanel extends PopupContent implements TokenListener2
{
	/// Erzeugt das Keycloak Formular und zeigt dieses in einem Popup Fenster.
	///
	public LoginPanel (TokenManager tokenManager, PrefixedLogger logger)
	{
		// The panel is handed to the bridge as its TokenListener2, so onTokens, onError and
		// onRedirect arrive from the bridge.
		this.tokenManager = tokenManager;
		this.logger       = logger;

		bridge = new KeycloakBridge (this, 450, 540, tokenManager, logger);

		setLayout (new BorderLayout ());
		add (bridge.getComponent (), BorderLayout.CENTER);	
	}

	/// Gibt alle Ressourcen frei.
	///
	@Override
	public void release()
	{
		if (canClose ()) return;

		// Token manager and logger are dropped here, so bridge callbacks must not arrive after
		// release; onTokens and onError would then hit a null logger.
		bridge.execute ();
		tokenManager = null;
		logger       = null;

		super.release();
	}
	
	/// Accesstoken zum Abfragen der Benutzerrechte
	///
	public JwtToken getToken()
	{
		// LoginSession reads this after the popup has closed and before it calls release.
		return bridge.getTokens ();
	}

	/// Erzeugt die Anmelde Parameter und lädt die Java-Script Seite für 
	/// die Anmeldung.
	///
	@Override
	protected void beforeShow()
	{
		String url = tokenManager.getConfig ().getRedirectUri ();
		// Without a redirect URI no authorization is started.
		if (url != null) bridge.startAuthorization (url);
	}

	// ------------------------------------------------------------------
	// -----------------------	TokenListener2	--------------------
	// ------------------------------------------------------------------

	/// Kommt nach erfolgreicher Anmeldung beim Auth-Server.
	///
	@Override
	public void onTokens (JwtToken tokens)
	{
		logger.logInfo ("Authentication successful");
		// Closing the popup lets the waiting showPopupTitled call in LoginSession return.
		requestClose ();
	}

	@Override
	public void onError (AuthError error)
	{
		// Errors are only logged; the popup is not closed here.
		logger.logInfo ("Authentication error: " + error);
	}

	@Override
	public void onRedirect (String url)
	{
		logger.logInfo ("Page loaded: " + url);
	}

	// --------------------------------------------------------------------
	// ---------------------------	Locals	  ---------------------------
	// --------------------------------------------------------------------

	/// Verwaltung der Benutzer-Tokens
	///
	private TokenManager tokenManager;

	/// Protokolleintrag in der Logdatei.
	///
	private PrefixedLogger logger;

	/// Verbindung zum Auth-Server
	///
	private KeycloakBridge bridge;
}
