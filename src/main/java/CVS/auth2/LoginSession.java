package CVS.auth2;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.net.HttpURLConnection;
import java.net.URL;

/// Zeigt das Keycloak Anmeldeformular an.
///
class LoginSession extends LifecycleObject
{
	/// Zeigt das Keycloak Anmeldeformular an.
	///
	public LoginSession (TokenManager authConfig)
	{
		this.authConfig	= authConfig;
		this.token		= null;
	}
	
	/// Gibt die Ressourcen frei.
	///
	@Override
	public void release ()
	{
		if (isReleased2()) return;
		authConfig = null;
		
		super.release ();
	}
	
	/// Zeigt das Keycloak Formular und wartet auf eine Antwort des Benutzers.
	///
	/// Muss im Event Dispatcher Thread aufgerufen werden.
	///
	final void showLoginDialog ()
	{
		// Local copy, so a concurrent release that nulls the field cannot change it between check
		// and use.
		TokenManager authConfig = this.authConfig;
		if (authConfig == null || authConfig.isReleased2 ()) return;
	
		PrefixedLogger logger = new PrefixedLogger (authConfig.getName ());
		LoginPanel panel = new LoginPanel (authConfig, logger);
	
		CVSApplication app = CVSApplication.getInstance ();
		panel.showPopupTitled (app.getActiveWindow2 (), "KC Login", true);
		
		// The token is read before panel.release, which executes the bridge and clears the panel's
		// references.
		token = panel.getToken ();
		panel.release();
		// The logger is executed only after the panel, which writes to it, has been released.
		logger.execute ();
	}

	/// Zeigt das Anmeldeformular in der OIDC Authentifizierung. Gibt die 
	/// ermittelte Authentifizierung zurück. 
	/// 
	/// Darf auch im UI-Thread der Applikation aufgerufen werden.
	///
	public JwtToken getToken ()
	{
		// Both waits return at once on the event thread, because sleeping there would block the
		// thread the dialog needs. Each gives up after 120000 ms, that is 2 minutes, and the
		// dialog is shown anyway.
		waitForServer ();
		waitForApplication ();

		// Class-level lock: at most one login dialog at a time across all sessions.
		synchronized (LoginSession.class)
		{
			ThreadSupport.invokeAndWait (new ShowLoginTask (this));
			// Still null if the dialog was skipped because the token manager was null or released.
			return token;
		}
	}
	
	/// Öffnen der Loginmaske muss im Event Thread erfolgen. Dafür wird auf den
	/// Start des Event Threads gewartet.
	///
	private void waitForApplication ()
	{
		if (ThreadSupport.isOnEventThread ())
			return;
		
		final long waitTime = 120000;
		final long stopTime = System.currentTimeMillis() + waitTime;
		
		CVSApplication app;
		// Polls every 10 ms; also stops early once this session or its token manager is released.
		while (stopTime > System.currentTimeMillis () && !isReleased2 () && !isUnavailable ())
		{
			app = CVSApplication.getInstance ();
			if (app.getActiveWindow2 () != null)
				break;
			
			try
			{
				Thread.sleep (10);
			}
			
			catch (Throwable th)
			{
				// An interrupt ends the wait early; getToken continues regardless.
				break;
			}
		}
	}

	/// Das Entwicklerobjekt kann sich nur gegen einen aktiven Dienst
	/// anmelden. Darum muss man warten bis der Dienst läuft.
	///
	private void waitForServer ()
	{
		if (ThreadSupport.isOnEventThread ())
			return;
		
		final long waitTime = 120000;
		final long stopTime = System.currentTimeMillis() + waitTime;
		
		boolean online;
		while (stopTime > System.currentTimeMillis () && !isReleased2 () && !isUnavailable ())
		{
			// Each poll opens a new connection, and every failed attempt is reported through
			// ErrorReporter.
			online = isServerOnline ();
			if (online == true)
				break;
			
			try
			{
				Thread.sleep (10);
			}
			
			catch (Throwable th)
			{
				break;
			}
		}
	}

	/// Prüft ob die Basis URL des KC Servers online ist (Antwort HTTP 200).
	///
	private boolean isServerOnline ()
	{
		Throwable th;
		boolean result = false;
		
		try
		{
			TokenManager authConfig = this.authConfig;
			if (authConfig == null)
				return false;
			
			KeycloakConfig config = authConfig.getConfig ();
			String baseUrl = config.getBaseUrl ();
			
			URL url = new URL (baseUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection ();
			con.connect ();
			
			int code = con.getResponseCode ();
			
			// Only exactly 200 counts as online; any other status keeps the loop polling.
			if (code == 200)
				result = true;
			
			con.disconnect ();
		}

		catch (Throwable t)
		{
			th = t;
			ErrorReporter.report (th, this.getClass (), "KC - check if server is online");
		}
		
		return result;
	}
	
	/// True, wenn keine oder eine bereits freigegebene Token-Verwaltung vorliegt.
	///
	private boolean isUnavailable ()
	{
		TokenManager authConfig = this.authConfig;
		if (authConfig == null)
			return true;
		
		else if (authConfig.isReleased2 ())
			return true;
		
		return false;
	}
	
	// ------------------------------------------------------------------
	// --------------------------   Locals	-----------------------------
	// ------------------------------------------------------------------
	
	/// Verwaltung der Benutzer-Tokens
	///
	private TokenManager authConfig;
	
	/// Der gefundene Token
	///
	private volatile JwtToken token;
}
