package CVS.auth3;

/// Über diese Klasse wird der Authentifizierungsmodus der Anwendung 
/// verwaltet.
///
public class AuthModeHolder
{
	/// Singleton
	///
	public static AuthModeHolder getInstance ()
	{
		if (instance == null)
		{
			synchronized (AuthModeHolder.class)
			{
				if (instance == null)
				{
					instance = new AuthModeHolder ();
				}
			}
		}
		
		return instance;
	}
	
	/// Initialisiert den Modus der Anwendung mit Keycloak.
	///
	private AuthModeHolder () {
		// Starts with KEYCLOAK, unlike AuthConfig, which falls back to LEGACY.
		this.authMode = AuthMode.KEYCLOAK;
	}
	
	/// Liefert den aktuellen Authentifizierungsmodus zurück.
	///
	public AuthMode getAuthMode () {
		return this.authMode;
	}
	
	/// Setzt den Authentifizierungsmodus der Anwendung.
	///
	public void setAuthMode (AuthMode mode)
	{
		// null is ignored, so authMode never becomes null.
		if (mode == null || mode == this.authMode)
			return;
		
		this.authMode = mode;
	}
	
	// -----------------------------------------------------------------------
	// ----------------------------  Locals  ---------------------------------
	// -----------------------------------------------------------------------
	
	/// Singleton
	///
	private static volatile AuthModeHolder instance = null;
	
	/// Aktueller Authentifizierungsmodus der Anwendung.
	///
	private AuthMode authMode;
}
