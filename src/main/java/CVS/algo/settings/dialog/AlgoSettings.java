/*
 * Bundles a table-settings part and a style-settings part and moves them together through copy,
 * clone, release and XML load and save, handling the table part before the style part each time.
 * Static helpers read and write a shared default under the cached "Algo_Trading_default.xml" entry
 * of the service locator. Errors are reported, not thrown.
 */
package CVS.algo.settings.dialog;

import CVS.LifecycleObject;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Class to keep all the properties needed to support user settings for the ALGORITHM table:
 * the table settings and the style settings.
 * 
 */
public class AlgoSettings extends LifecycleObject {

	public static AlgoSettings loadDefault() {
		AlgoSettings def = new AlgoSettings();
		try {
			// If nothing is cached, or the lookup throws, the caller still gets the constructor
			// defaults.
			XmlNode response = ServiceLocator.getInstance().getCachedResponse("Algo_Trading_default.xml");
			if (response != null) {
				def.loadFromXml(response);
			} 
		} catch (Throwable t) {
			ErrorReporter.report(t, AlgoSettings.class, "Algo Trading - load default settings");
		}
		return def;
	}
	
	public static void saveDefault(AlgoSettings settings) {
		// A null argument sends nothing and reports nothing.
		if (settings == null) return;
		try {
			// Both parts write into this one root node, so the default is saved as a single
			// document.
			XmlNode node = new XmlNode("settings");
			settings.saveToXml(node);
			ServiceLocator.getInstance().sendCachedRequest("Algo_Trading_default.xml", node);
		} catch(Throwable t) {
			ErrorReporter.report(t, AlgoSettings.class, "Algo Trading - save default settings");
		}
	}
	
	private TableSettings tableSettings;
	private StyleSettings styleSettings;
	
	
	public AlgoSettings() {
		tableSettings = new TableSettings();
		styleSettings = new StyleSettings();
	}
	
	/**
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() {
		// A second release returns here, so the parts are never released twice.
		if (isReleased2()) return;
		
		tableSettings.release();
		styleSettings.release();
		
		super.release();
	}
	
	/**
	 * @return the tableSettings
	 */
	public TableSettings getTableSettings() {
		return tableSettings;
	}

	public void copyFrom(AlgoSettings source) {
		// Copying from itself is skipped, since the result would not change.
		if (source == null || source == this) return;
		this.tableSettings.copyFrom(source.tableSettings);
		this.styleSettings.copyFrom(source.styleSettings);
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		AlgoSettings copy = new AlgoSettings();
		copy.copyFrom(this);
		return copy;
	}
	
	public void loadFromXml(XmlNode source) {
		try {
			// Both loads share one try, so a table failure also skips the style load.
			this.tableSettings.loadFromXml(source);
			this.styleSettings.loadFromXml(source);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Algo Trading - load the settings from XML");
		}
	}

	public void saveToXml(XmlNode target) {
		try {
			this.tableSettings.saveTableSettings(target);
			this.styleSettings.saveToXml(target);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Algo Trading - save the settings to XML");
		}
	}	
}
