package CVS.auth3;

import CVS.CVSApplication;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.ThreadSupport;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

/// Enthält die Benutzerdefinierten Anpassungen der Serverwerte.
///
/// Die Startwerte sind die Defaultwerte aus der Datei config_uat.xml
///
public class UserSettings
{
	/// Singleton
	///
	public static UserSettings getInstance ()
	{
		if (instance == null)
		{
			synchronized (UserSettings.class)
			{
				if (instance == null)
				{
					instance = new UserSettings ();
				}
			}
		}
		
		return instance;
	}
	
	/// Initialisiert die Version mit 0 und lädt optionale
	/// Anpassungen vom Nutzer.
	///
	private UserSettings ()
	{
		this.version = 0;
		this.authMode = null;
		// Works on a copy, so user edits never change the shared defaults object.
		this.settings = new UatConfig (UatDefaults.getInstance ().getDefaults ());
		
		loadSettings ();
	}

	/// Sichert die Werte seiner Daten in der Datei user_uat.xml
	///
	public void save ()
	{
		// On the event thread the save is posted to the default context, keeping file I/O off the
		// UI thread; the task calls save again from there.
		if (ThreadSupport.isOnEventThread ())
		{
			RunnableTask task = new SaveSettingsTask (this);
			ContextRegistry reg = ContextRegistry.getOrCreateInstance ();
			
			reg.getDefaultContext ().enqueue (task);
			
			return;
		}
		
		// Wenn die Daten nicht geändert worden sind, gibt es 
		// auch nichts zu speichern.
		
		if (this.dirty == false && this.settings.isChanged () == false)
			return;
		
		try
		{
			XmlFile ressource = new XmlFile (CVSApplication.getSettingsFolder () + "user_uat.xml");
	
			XmlNode root = new XmlNode ("config");
			// Writes this object's own version number, not the one checked in config_uat.xml.
			root.setAttribute ("version", "" + this.version);
			
			this.settings.saveToXml (root);
			ressource.save (root);
		}
		
		catch (Throwable th)
		{
			ErrorReporter.report (th, this.getClass (), "save settings");
		}
		
		// Cleared even when saving failed; the config flags were already cleared by saveToXml.
		this.dirty = false;
	}
	
	/// Liefert die Version des Benutzer_UAT Archivs.
	///
	public int getVersion () {
		return this.version;
	}
	
	/// Aktualisiert die Version des Archivs.
	///
	public void setVersion (int version) 
	{
		if (this.version != version)
		{
			this.version = version;
			this.dirty = true;
		}
	}

	/// Liefert den abgespeicherten Authentifizierungsmodus.
	///
	public AuthMode getAuthMode (){
		return this.authMode;
	}
	
	/// Aktualisiert den Authentifizierungsmodus.
	///
	public void setAuthMode (AuthMode mode)
	{
		if (this.authMode != mode)
		{
			this.authMode = mode;
			this.dirty = true;
		}
	}
	
	/// Die Einstellungen unter denen die Anmeldung durchgeführt werden soll.
	///
	public UatConfig getSettings (){
		return this.settings;
	}
	
	/// True, wenn Authentifizierungsdaten geändert worden sind.
	///
	public boolean hasAuthChanges () 
	{
		return this.settings.isAuthChanged ();
	}


	// ---------------------------------------------------------------------------------------
	// -------------------------------------- Helpers  ---------------------------------------
	// ---------------------------------------------------------------------------------------
	
	/// Ließt die Anpassungen des Nutzers ein. 
	///
	private void loadSettings ()
	{
		String versionText = null;

		XmlFile ressource;
		XmlNode root;
		
		ressource = new XmlFile (CVSApplication.getSettingsFolder () + "user_uat.xml");
		if ((root = ressource.load ()) == null)
			return;
		
		try
		{
			versionText = root.getAttribute ("version").toString ();
			if (isNumeric (versionText))
				this.version = Integer.parseInt (versionText);

			// Values present in the file override the copied defaults; missing ones keep the
			// defaults.
			this.settings.loadFromXml (root);
		}
	
		catch (Throwable th)
		{
			ErrorReporter.report (th, this.getClass(), "load saved settings");
		}
		
		this.dirty = false;
	}
	
	/// True, wenn der Text nur aus Ziffern besteht.
	///
	private boolean isNumeric (String v)
	{
		return v != null && v.matches ("\\d+");
	}

	

	
	// ---------------------------------------------------------------------------------------
	// --------------------------------------- Locals  ---------------------------------------
	// ---------------------------------------------------------------------------------------
	
	// Singleton
	///
	private static volatile UserSettings instance = null;
	
	/// Versionsnummer des Benutzerarchivs.
	///
	private int version;
	
	/// Übernommene Daten des Servers
	///
	private UatConfig settings;
	
	/// Der aktuelle Authentifizierungsmodus
	///
	private AuthMode authMode;
	
	/// True, wenn Daten geändert worden sind und diese wieder 
	/// übernommen werden müssen.
	///
	private boolean dirty;
}
