/*
 * Keeps the order-entry local settings, the Paper Trading and Shared Order Book flags, in a lazily
 * created single instance. Construction sets both to true, overlays any values from
 * oe_local_settings.xml in the working folder's settings folder, then derives Paper Trading from
 * the Start in preference and provisioning. setSetting writes the file back after each real
 * change.
 */
package CVS.orderentry;

import CVS.CVSApplication;
import CVS.Provisioning;
import CVS.util.ErrorReporter;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.properties.Property;
import CVS.xml.XmlFile;

public class SettingsManager {
	private static final String settingsPath = CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR
			+ "oe_local_settings.xml";
	private static SettingsManager instance = null;
	private PropertyContainer settings;

	private SettingsManager() {
		PropertyGroup gr = new PropertyGroup();
		PropertyVisitor group = gr.getChangeListener();
		PropertyFactory factory = PropertyFactory.getInstance();

		group.visit(factory.boolProperty("Paper Trading", true));
		group.visit(factory.boolProperty("Shared Order Book", true));
		settings = gr.getModel();
		applyStartMode();
	}

	public static SettingsManager getInstance() {
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}

	public PropertyContainer getSettings() {
		return loadSettings(false);
	}

	/**
	 * With deep true the result is the model of a new PropertyGroup built from the settings;
	 * otherwise callers get the shared container, so their edits reach it directly.
	 */
	public PropertyContainer loadSettings(boolean deep) {
		if (deep) {
			return new PropertyGroup(settings).getModel();
		}
		else {
			return settings;
		}
	}

	private void applyStartMode() {
		try {
			// A missing or unreadable file is ignored and the defaults stay.
			XmlFile file = new XmlFile(settingsPath, true);
			settings.setPropertyKind(file.load());
		}
		catch (Throwable tht) {
		}

		String pref = (String) OrderEntrySettings.getInstance().getValue("Start in");
		Provisioning sec = Provisioning.getInstance();

		boolean matchesCVSDemo = sec.hasPts() && sec.hasNonPtsProvider();

		// Without both provider kinds, a Paper Trading preference and no PTS gives false, and
		// anything else gives true exactly when there is no non-PTS provider. With both kinds, the
		// preference alone decides, and any other preference keeps the loaded value.
		if (!matchesCVSDemo) {
			if (pref.equals("Paper Trading") && !sec.hasPts()) {
				settings.getProperty("Paper Trading").setValue(Boolean.FALSE);
			}
			else {
				settings.getProperty("Paper Trading").setValue(!sec.hasNonPtsProvider() ? Boolean.TRUE : Boolean.FALSE);
			}
		}
		else {
			if (pref.equals("Paper Trading")) {
				settings.getProperty("Paper Trading").setValue(Boolean.TRUE);
			}
			else if (pref.equals("Live Trading")) {
				settings.getProperty("Paper Trading").setValue(Boolean.FALSE);
			}
		}
	}

	private void saveSettings() {
		try {
			XmlFile file = new XmlFile(settingsPath, true);
			file.save(settings.getPropertyKind());
		}
		catch (Throwable tht) {
			ErrorReporter.report(tht, this.getClass());
		}
	}

	public void setSetting(String path, Object value) {
		Property property = settings.getProperty(path);
		if (property == null) {
			return;
		}

		try {
			// An equal value returns without saving; an exception while comparing or setting is
			// swallowed, and the file is still saved.
			if (property.getValue().equals(value)) {
				return;
			}
			property.setValue(value);
		}
		catch (Throwable tht) {
		}
		saveSettings();
	}

	public Object getSetting(String path) {
		return settings.getProperty(path).getValue();
	}
}
