package CVS.marketmaking;

import CVS.ComponentsV2.model.TableSettings;
import CVS.LifecycleObject;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Groups the look and general settings of market making with the column settings of its three
 * tables: the orders (log) table, the risk (orders status) table and the strategies schedule
 * table. release frees all five parts.
 */
public class MarketMakingSettings extends LifecycleObject {
	/**
	 * load default settings
	 */
	public static void loadDefaults(LookSettings settings) {
		
		try {
			XmlNode root = ServiceLocator.getInstance().getCachedResponse("Market_Making_default.xml");
			if (root != null) {
				settings.load(root);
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
			XmlNode root = new XmlNode("settings");
			settings.save(root);
			ServiceLocator.getInstance().sendCachedRequest("Market_Making_default.xml", root);
		} catch (Throwable e) {
			ErrorReporter.report(e, MarketMakingSettings.class, "Market Making - save default settings");
		}
	}
	
	private LookSettings lookSettings;
	private GeneralSettings generalSettings;
	private TableSettings orderSettings;
	private TableSettings riskSettings;
	private TableSettings scheduleLimits;
	
	public MarketMakingSettings() { 

		super();
		lookSettings = new LookSettings();
		generalSettings = new GeneralSettings();
		orderSettings = new TableSettings();
		riskSettings = new TableSettings();
		scheduleLimits = new TableSettings();
	}
	
	@Override
	public void release() {
		
		if (isReleased2()) {
			return;
		}
		lookSettings.release();
		generalSettings.release();
		orderSettings.release();
		riskSettings.release();
		scheduleLimits.release();
		super.release();
	}

	public GeneralSettings getGeneralSettings() { return generalSettings; }

	public LookSettings getSettings() { return lookSettings; }

	/**
	 * The schedule settings and the schedule controller are the general settings: the strategies
	 * shown in the strategies table and its filter text.
	 */
	public GeneralSettings getScheduleSettings() { return generalSettings; }

	public GeneralSettings getScheduleController() { return generalSettings; }

	public TableSettings getOrderSettings() { return orderSettings; }

	/**
	 * The three table setters copy into the existing objects, so references handed out before
	 * see the new values.
	 */
	public void setOrderSettings(TableSettings settings) {
		if (settings != null) orderSettings.copyFrom(settings);
	}

	public TableSettings getRiskSettings() { return riskSettings; }

	public void setRiskSettings(TableSettings settings) {
		if (settings != null) riskSettings.copyFrom(settings);
	}

	public TableSettings getScheduleLimits() { return scheduleLimits; }

	public void setScheduleLimits(TableSettings settings) {
		if (settings != null) scheduleLimits.copyFrom(settings);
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
		orderSettings.copyFrom(settings.orderSettings);
		riskSettings.copyFrom(settings.riskSettings);
		scheduleLimits.copyFrom(settings.scheduleLimits);
	}
	
	@Override
	public Object clone() {

		// The clone is exactly as deep as copyFrom makes it.
		MarketMakingSettings settings = new MarketMakingSettings();
		settings.copyFrom(this);
		return settings;
	}

	// : load the settings from XML
	public void loadFromXml(XmlNode root) {
		
		// All five parts read from the same root. A failure stops the parts after it from loading
		// and is reported, not thrown. A missing table node leaves that table as it is.
		try {
			lookSettings.load(root);
			generalSettings.loadFromXml(root);
			loadTable(root, "orders", orderSettings);
			loadTable(root, "risk", riskSettings);
			loadTable(root, "schedule", scheduleLimits);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Market Making - load the settings from XML");
		}
	}
	
	////// save the settings to XML
	public void saveToXml(XmlNode root) {
		
		try {
			lookSettings.save(root);
			generalSettings.saveToXml(root);
			saveTable(root, "orders", orderSettings);
			saveTable(root, "risk", riskSettings);
			saveTable(root, "schedule", scheduleLimits);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "Market Making - save the settings to XML");
		}
	}
	
	private static void loadTable(XmlNode root, String name, TableSettings table) {
		XmlNode node = root.getChild(name);
		if (node != null && node.getChild("table_settings") != null) {
			table.loadFromXml(node.getChild("table_settings"));
		}
	}

	private static void saveTable(XmlNode root, String name, TableSettings table) {
		XmlNode node = new XmlNode(name);
		node.addChild(table.toXml());
		root.addChild(node);
	}
}
