/*
 * Builds one shared set of UAT defaults on first use: it starts from the built-in values of
 * UatConfig and overlays config_uat.xml from the settings folder. The file is applied only if it
 * loads and its root "version" attribute is all digits and equals getConfigVersion(). In every
 * other case the built-in values stay.
 */
package CVS.auth3;

import CVS.CVSApplication;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

/// Ließt die Defaultwerte für <code>UatConfig</code> aus der config_uat.xml
///
public class UatDefaults
{
	/// Singleton
	///
	public static UatDefaults getInstance ()
	{
		// Double-checked locking; the volatile field makes sure other threads see only a fully
		// built instance.
		if (instance == null)
		{
			synchronized (UatDefaults.class)
			{
				if (instance == null)
				{
					instance = new UatDefaults ();
				}
			}
		}
		
		return instance;
	}
	
	/// Ließt die Konfigurationsdatei ein.
	///
	private UatDefaults ()
	{
		// The defaults are created before loading, so a missing, unreadable or mismatched file
		// still leaves the built-in values.
		this.defaults = new UatConfig ();
		loadConfig ();
	}
	
	// ---------------------------------------------------------------------------------------
	// -------------------------------------- Helpers  ---------------------------------------
	// ---------------------------------------------------------------------------------------
	
	/// Ließt die Konfigurationsaten vom Filesystem. 
	///
	private void loadConfig ()
	{
		Throwable th;	
		String versionText = null;
		
		XmlFile ressource = null;
		XmlNode root = null;
		
		ressource = new XmlFile (CVSApplication.getSettingsFolder () + "config_uat.xml");
		// A null root means the file could not be loaded; returning here keeps the built-in
		// values.
		if ((root = ressource.load ()) == null)
			return;
		
		try
		{
			// If getAttribute returns null, toString throws; the catch reports the error and the
			// built-in values stay.
			versionText = root.getAttribute ("version").toString ();
			// "1" passes and "1.0" does not; a digit string too large for int passes this check,
			// but parseInt then throws and the catch reports it.
			if (isNumeric (versionText))
			{	
				int version = Integer.parseInt (versionText);
				
				// A file with any other version, for example 2, is ignored completely.
				if (version == getConfigVersion ())
					this.defaults.loadFromXml (root);
			}
		}

		catch (Throwable t)
		{
			th = t;
			ErrorReporter.report (th, this.getClass(), "UAT - load config");
		}
	}

	private boolean isNumeric (String v)
	{
		return v != null && v.matches ("\\d+");
	}

	/// Zurzeit nur Version 1 unterstuetzt.
	///
	public int getConfigVersion (){
		return 1;
	}
	
	/// Liefert den Defaultwert für die Konfiguration zurück.
	///
	public UatConfig getDefaults (){
		return this.defaults;
	}
	
	// ---------------------------------------------------------------------------------------
	// --------------------------------------- Locals  ---------------------------------------
	// ---------------------------------------------------------------------------------------
	
	/// Singleton
	///
	private static volatile UatDefaults instance = null;
	
	/// Standardwerte für die UAT Konfiguration.
	///
	private UatConfig defaults;
}
