package CVS.marketmaking;

import CVS.ladder.view.ViewSettings;
import CVS.LifecycleObject;
import CVS.marketmaking.views.primary.PrimaryViewSettings;
import CVS.marketmaking.views.secondary.SecondaryViewSettings;
import CVS.marketmaking.views.tertiary.TertiaryViewSettings;
import CVS.storage.SettingsStore;
import CVS.util.ErrorReporter;
import CVS.xml.XmlElement;

/**
 * Groups the look, general and three view settings for market making; release frees all five
 * parts.
 */
public class MarketMakingSettings extends LifecycleObject {
	/**
	 * load default settings
	 */
	public static void loadDefaults(LookSettings settings) {
		
		try {
			XmlElement root = SettingsStore.getInstance().loadXml("Market_Making_default.xml");
			if (root != null) {
				settings.loadFromXml(root);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, MarketMakingSettings.class, "Market Making - load default settings");
		}
	}
	/**
	 * save default settings
	 */
	public static void saveDefaults(LookSettings settings) {

		if (settings == null) {
			return;
		}
		try {
			XmlElement root = new XmlElement("settings");
			settings.saveToXml(root);
			SettingsStore.getInstance().saveXml("Market_Making_default.xml", root);	
		} catch (Throwable e) {
			ErrorReporter.report(e, MarketMakingSettings.class, "Market Making - save default settings");
		}
	}
	
	private LookSettings lookSettings;
	private GeneralSettings generalSettings;
	private PrimaryViewSettings primaryView;
	private SecondaryViewSettings secondaryView;
	private TertiaryViewSettings tertiaryView;
	
	public MarketMakingSettings() { 

		super();
		lookSettings = new LookSettings();
		generalSettings = new GeneralSettings();
		primaryView = new PrimaryViewSettings();
		secondaryView = new SecondaryViewSettings();
		tertiaryView = new TertiaryViewSettings();
	}
	
	@Override
	public void release() {
		
		if (isReleased2()) {
			return;
		}
		lookSettings.release();
		generalSettings.release();
		primaryView.release();
		secondaryView.release();
		tertiaryView.release();
		super.release();
	}

	public GeneralSettings getGeneralSettings() { return generalSettings; }

	public LookSettings getSettings() { return lookSettings; }

	public ViewSettings getPrimaryViewSettings() {
		
		return primaryView.getViewSettings();
	}

	public void setPrimaryViewSettings(ViewSettings settings) {
		
		primaryView.setViewSettings(settings);
	}

	public ViewSettings getSecondaryViewSettings() {
	
		return secondaryView.getViewSettings();
	}

	public void setSecondaryViewSettings(ViewSettings settings) {
		
		secondaryView.setViewSettings(settings);
	}

	public ViewSettings getTertiaryViewSettings() {
		return tertiaryView.getViewSettings();
	}

	public void setTertiaryViewSettings(ViewSettings v) {
		
		tertiaryView.setViewSettings(v);
	}
	
	/**
	 * Null and self-copy do nothing. Look and general settings are copied into the existing
	 * objects, so references already returned by getSettings and getGeneralSettings still see the
	 * new values.
	 */
	public void copyFrom(MarketMakingSettings settings) {

		if (settings == null || settings == this) {
			return;
		}
		lookSettings.copyFrom(settings.lookSettings);
		generalSettings.copyFrom(settings.generalSettings);
		primaryView.setViewSettings(settings.getPrimaryViewSettings());
		secondaryView.setViewSettings(settings.getSecondaryViewSettings());
		tertiaryView.setViewSettings(settings.getTertiaryViewSettings());
	}
	
	@Override
	public Object clone() {

		// The clone is exactly as deep as copyFrom makes it.
		MarketMakingSettings settings = new MarketMakingSettings();
		settings.copyFrom(this);
		return settings;
	}

	// : load the settings from XML
	public void loadFromXml(XmlElement root) {
		
		// All five parts read from the same root. A failure stops the parts after it from loading
		// and is reported, not thrown.
		try {
			lookSettings.loadFromXml(root);
			generalSettings.loadFromXml(root);
			primaryView.loadFromXml(root);
			secondaryView.loadFromXml(root);
			tertiaryView.loadFromXml(root);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Market Making - load the settings from XML");
		}
	}
	
	////// save the settings to XML
	public void saveToXml(XmlElement root) {
		
		try {
			lookSettings.saveToXml(root);
			generalSettings.saveToXml(root);
			primaryView.saveToXml(root);
			secondaryView.saveToXml(root);
			tertiaryView.saveToXml(root);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Market Making - save the settings to XML");
		}
	}
	
	public TertiaryViewSettings getTertiaryView() {
		
		return tertiaryView;
	}
}
