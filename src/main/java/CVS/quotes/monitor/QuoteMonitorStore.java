/*
 * Moves quote monitor settings between a named cached response, a data provider and a data
 * listener. load, loadDefault and loadFromElement stage settings in a field. commit hands the
 * staged settings to the target and clears them, while save writes them back under the store's
 * file name. copyFromSource and toElement instead read fresh settings from the source.
 */
package CVS.quotes.monitor;

import CVS.quotes.ServiceLocator;
import CVS.xml.XmlNode;

/**
 * Loads and saves quote monitor settings.
 */
public class QuoteMonitorStore {
	private String fileName;
	private QuoteMonitorSettings settings;
	private DataProvider source;
	private DataListener target;
	
	private static QuoteMonitorSettings loadSettings(String fileName)
	{
		try {
			XmlNode e = ServiceLocator.getInstance().getCachedResponse(fileName);
			if (e == null)
				return null;
			return QuoteMonitorSettings.fromElement(e);
		}
		catch (Throwable e) {
			CVS.util.ErrorReporter.report(e, QuoteMonitorSettings.class, "load from file");
			return null;
		}
	}
	
	static void saveSettings(QuoteMonitorSettings settings, String fileName)
	{
		try {
			XmlNode elem = QuoteMonitorSettings.toElement(settings);
			// The second argument is true only when saving under the default name
			// Quotes_Monitor.xml.
			ServiceLocator.getInstance().cacheResponse(fileName, fileName.equals("Quotes_Monitor.xml"), elem);
		}
		catch (Throwable e) {
			CVS.util.ErrorReporter.report(e, QuoteMonitorSettings.class, "save to file");
		}
	}

	public QuoteMonitorStore(String fileName, DataProvider source, DataListener target)
	{
		this.fileName = fileName;
		this.source = source;
		this.target = target;
	}
	
	public void loadFromElement(XmlNode elem)
	{
		this.settings = QuoteMonitorSettings.fromElement(elem);
	}

	public void load()
	{
		this.settings = loadSettings(this.fileName);
	}
	
	public void loadDefault() {
		this.settings = loadSettings("Quotes_Monitor.xml");
	}
	
	public void commit()
	{
		this.target.onData(this.settings);
		// Clearing the staged settings means a later save writes nothing until another load.
		this.settings = null;
	}
	
	public void copyFromSource()
	{
		saveSettings(this.source.getData(true), this.fileName);
	}
	
	public void save()
	{
		QuoteMonitorSettings settings = this.settings;
		if (settings != null) {
			saveSettings(settings, this.fileName);
		}
	}
	
	public XmlNode toElement()
	{
		return QuoteMonitorSettings.toElement(
				this.source.getData(true));
	}
	
	/**
	 * Rewrites only the table properties part of the saved settings with the theme's colors and
	 * saves the result; if nothing is saved yet, it returns without change.
	 */
	public void applyOption(QuotesMonitorModuleTheme info)
	{
		QuoteMonitorSettings settings = loadSettings(this.fileName);
		if (settings == null)
			return;
		TableProperties tableProps = new TableProperties();
		if (settings.getNode() != null) {
			tableProps.load(settings.getNode());
		}
		tableProps.importColors(info);
		settings.setNode(tableProps.save());
		saveSettings(settings, this.fileName);
	}
	
	public String getFileName() { return this.fileName; }
}
