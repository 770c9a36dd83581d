/*
 * Bundles the look, data and print settings into one object. Release, update, clone and XML load
 * and save handle all three in the order look, data, print. The look settings can be replaced
 * through the setter, while the data and print settings stay the same objects for the object's
 * lifetime.
 */
package CVS.news.look;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * News2 Settings.
 * 
 * It holds the look, data and print settings.
 */
public class Settings extends LifecycleObject {

	private LookSettings lookSettings = new LookSettings();

	private final DataSettings dataSettings = new DataSettings();
     
    private final PrintSettings printSettings = new PrintSettings();


	@Override
	public void release() {
		if (isReleased()) {
			return;
		}
		
		// All three parts are released before the base release.
		lookSettings.release();
		dataSettings.release();
        printSettings.release();
		
		super.release();
	}

	/**
	 * @return the data settings
	 */
	public DataSettings getDataSettings() {
		return dataSettings;
	}

	/**
	 * Gets the look settings.
	 * 
	 * @return the look settings
	 */
	public LookSettings getLookSettings() {
		return lookSettings;
	}

	/**
	 * The previous look settings object is not released here.
	 */
	public void setLookSettings(LookSettings lookSettings) {
		this.lookSettings = lookSettings;
	}

	public void update(Settings from) {
		// Null or this same instance leaves everything unchanged.
		if (from == null || from == this) {
			return;
		}

		// Color
		this.lookSettings.copyFrom(from.lookSettings);

		// Tabs
		this.dataSettings.copyFrom(from.dataSettings);
        
        // PrintSettings
        this.printSettings.update(from.printSettings);
	}

	@Override
	public Object clone() {
		// The new instance has its own parts, which update then fills from this one.
		Settings clone = new Settings();
		clone.update(this);
		return clone;
	}

    /**
     * @param rootNode
     */
	public void loadFromXML(XmlNode rootNode) {
		// An exception from an earlier part skips loading the later ones; print settings report
		// their own failures.
		try {
			lookSettings.loadFromXML(rootNode);
			dataSettings.loadFromXml(rootNode);
			printSettings.loadFromXML(rootNode);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "News V2 - load the settings from XML");
		}
	}

	public void saveToXML(XmlNode rootNode) {
		// An exception from an earlier part skips saving the later ones.
		try {
			lookSettings.saveToXML(rootNode);
			dataSettings.saveToXml(rootNode);
			printSettings.saveToXML(rootNode);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "News V2 - save the settings to XML");
		}
	}

    /**
     * @return the printSettings
     */
    public PrintSettings getPrintSettings() {
        return printSettings;
    }

    public @Override
    String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Settings [lookSettings=").append(lookSettings).append(", dataSettings=").append(dataSettings)
                .append(", printSettings=").append(printSettings).append("]");
        return sb.toString();
    }
}
