package CVS.orders.table.actions;

import CVS.LifecycleObject;
import CVS.ComponentsV2.model.TableSettings;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Optional;

/**
 * Persistent settings of the strategies table: the table settings and the user filter
 * 
 */
public class StrategyTableSettings extends LifecycleObject {
	
	private final PropertyGroup userFilterStore;
	private TableSettings tableSettings = new TableSettings();
	
	public StrategyTableSettings() {
		userFilterStore = createFilterStore();
	}
	
	@Override
	public void release() {
		// Safe to call twice. Afterwards tableSettings is null, so setTableSettings and
		// saveSettings skip it and getTableSettings returns null.
		if (isReleased2()) return;
		if (tableSettings != null) {
			tableSettings.release();
			tableSettings = null;
		}
		userFilterStore.release();;
		super.release();
	}

	private static PropertyGroup createFilterStore() {
		PropertyGroup store = new PropertyGroup();
		// The property name must match the one read and written by getUserFilter and
		// setUserFilter.
		store.getChangeListener().visit(PropertyFactory.getInstance().stringProperty("User filter", ""));
		return store;
	}
	
	/**
	 * Copies settings
	 */
	public void setTableSettings( TableSettings ts) {
		try {
			if (tableSettings != null) {
				tableSettings.copyFrom(ts);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "MM - strategies table settings - update settings");
		}
	}

	/**
	 * Loads table settings and user filters from xml 
	 */
	public void loadSettings( XmlNode node) {
		try {
			XmlNode source = node.getChild("strategiesTableSettings");
			// If the root node is missing, the current settings stay as they are. Table settings
			// load only when their child exists.
			if (source != null) {
				XmlNode childNode = source.getChild("table_settings");
				if (childNode != null)	tableSettings.loadFromXml(childNode);
				// load filters
				childNode = source.getChild("container");
				// The container child is passed on even when it is absent.
				userFilterStore.getModel().setPropertyKind(childNode);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "MM - strategies table settings - load settings");
		}
	}

	/**
	 * Saves table settings and user filters to xml 
	 */
	public void saveSettings( XmlNode node) {
		try {
			XmlNode root = new XmlNode("strategiesTableSettings");
			if (tableSettings != null) {
				root.addChild(tableSettings.toXml());
			}
			// save user filters
			root.addChild(userFilterStore.getModel().getPropertyKind());
			// Everything is written under one "strategiesTableSettings" node, the name
			// loadSettings looks for.
			node.addChild(root);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "MM - strategies table settings - save settings");
		}
	}

	/**
	 * Returns table settings 
	 * @return TableSettings
	 */
	public TableSettings getTableSettings() { return this.tableSettings; }

	/**
	 * Extracts user filter.
	 * @return <code>Optional</code> filter
	 */
	public Optional getUserFilter() {
		Object object = userFilterStore.getModel().getProperty("User filter").getValue();
		// A null value gives an empty Optional; any other value is returned as its string form.
		if (object == null) return Optional.empty();
		return Optional.ofNullable(object.toString());
	}
	
	/**
	 * Stores user filter in the settings
	 * @param value the filter 
	 */
	public void setUserFilter(String value) {
		userFilterStore.getModel().getProperty("User filter").setValue(value);
	}
	
}
