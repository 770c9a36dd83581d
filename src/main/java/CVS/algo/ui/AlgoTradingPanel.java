/*
 * Content pane that hosts the algo trading view (an AlgoPanel) together with its live
 * AlgoSettings. The settings field holds a pending XML snapshot. loadContent fills it from the
 * defaults and saveContent fills it from the ServiceLocator cache under this pane's key.
 * setupContent applies it to the live settings and then clears it. While a snapshot is pending,
 * update, refresh and publish use it instead of serialising the live settings, and theme events
 * are applied to it instead of to the panel. beforeLayout must run first, because the other
 * methods dereference themeSettings and themePanel.
 */
package CVS.algo.ui;

import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.algo.ui.manager.AlgoManager;
import CVS.algo.settings.dialog.AlgoSettings;
import CVS.algo.settings.dialog.PropertiesDialog;
import CVS.i18n.Messages;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.AbstractContentPane;
import CVS.themes.ModuleConfig;
import CVS.xml.XmlNode;

import java.util.HashMap;

import javax.swing.JComponent;

public class AlgoTradingPanel extends AbstractContentPane {

	/**
	 * Pending XML snapshot; null means the live themeSettings are current.
	 */
	private XmlNode settings;
	private AlgoSettings themeSettings;
	private AlgoPanel themePanel;

	public AlgoTradingPanel(ResourceDescriptor descriptor, SettingsStore settingsStore) {
		super(descriptor, settingsStore);
	}

	@Override
	public void release() {
		if (canClose())
			return;

		super.release();

		try {
			// Each resource is released and then nulled, so a second pass skips it.
			if (themePanel != null) {
				themePanel.release();
				themePanel = null;
			}
			if (themeSettings != null) {
				themeSettings.release();
				themeSettings = null;
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass());
		}
	}

	@Override
	protected void beforeLayout() {
		super.beforeLayout();

		try {
			// Both objects are created before createContentPanel returns themePanel. If either
			// constructor throws, the error is reported and the field stays null.
			themeSettings = new AlgoSettings();
			themePanel = new AlgoPanel();
		} catch (Exception ex) {
			ErrorReporter.report(ex, getClass());
		}
	}

	/**
	 * Create the main content of the panel
	 * @return the JComponent that represents the content of the panel
	 */
	@Override
	protected JComponent createContentPanel() {
		return themePanel;
	}

	/** {@inheritDoc} */
	@Override
	protected void handleCommand(String id) {
		// These command ids match the keys that AlgoTradingMenu registers.
		if (id.equals("Preferences")) {
			PropertiesDialog dialog = new PropertiesDialog(this.themeSettings);

			// The "frame" parameter carries the frame title into the localised id_frame_properties
			// text.
			HashMap params = new HashMap(1);
			params.put("frame", this.getFrameReference().getTitle());
			dialog.setTitle(Messages.getMessage("Properties", "id_frame_properties", params));

			dialog.show(this, true);
			if (dialog.isApplied()) {
			}
		} else if (id.equals("Algo Management Dialog")) {
			AlgoManager.getInstance().show(this, true);
		} else {
			super.handleCommand(id);
		}
	}

	/**
	 * Setup the content
	 */
	@Override
	protected void setupContent() {
		try {
			XmlNode configuration = settings;
			if (configuration != null) {
				this.themeSettings.loadFromXml(configuration);
				// The snapshot is cleared only after it has loaded successfully. The panel is then
				// notified with the settings just loaded.
				settings = null;
				this.themePanel.onAlgoChanged(this.themeSettings);
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO Trading - apply settings");
		}
	}

	/**
	 * Load the default content
	 */
	@Override
	protected void loadContent() {
		try {
			AlgoSettings defaultSettings = AlgoSettings.loadDefault();

			// The defaults are serialised and then released, so only the XML copy survives.
			this.settings = new XmlNode("settings");
			defaultSettings.saveToXml(settings);
			defaultSettings.release();
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO Trading - load default settings");
		}
	}

	/**
	 * Load the stored settings for this panel's settings key
	 */
	@Override
	protected void saveContent() {
		try {
			String key = getSettings().getKey();
			// Replaces the pending snapshot with the cached response stored under this pane's
			// settings key.
			this.settings = ServiceLocator.getInstance().getCachedResponse(key);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO Trading - load settings");
		}
	}

	@Override
	protected void updateContent() {
		try {
			XmlNode configuration = settings;
			// With no pending snapshot, the live settings are serialised and sent in its place.
			if (configuration == null) {
				configuration = new XmlNode("settings");
				this.themeSettings.saveToXml(configuration);
			}

			String key = getSettings().getKey();
			ServiceLocator.getInstance().sendCachedRequest(key, configuration);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO Trading - save settings");
		}
	}

	@Override
	protected void refreshContent() {
		try {
			XmlNode configuration = settings;
			// Sends only a pending snapshot; with none, nothing is sent.
			if (configuration != null) {
				String key = getSettings().getKey();
				ServiceLocator.getInstance().sendCachedRequest(key, configuration);
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO Trading - save unapplied settings");
		}
	}

	@Override
	protected XmlNode createPublishData() {
		XmlNode configuration = settings;
		if (configuration == null) {
			try {
				configuration = new XmlNode("settings");
				this.themeSettings.saveToXml(configuration);
			} catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(), "ALGO Trading - save settings to XML");
			}
		}
		return configuration;
	}

	@Override
	protected void onActiveEvent(XmlNode xmlData) {
		// A null payload is ignored, leaving the current settings untouched.
		if (xmlData == null)
			return;

		try {
			this.themeSettings.loadFromXml(xmlData);
			this.themePanel.onAlgoChanged(this.themeSettings);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO Trading - load settings from XML");
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onInactiveEvent(ModuleConfig config) {
		if (config == null)
			return;

		try {
			// The theme is applied to a temporary AlgoSettings built from the snapshot, and the
			// result is written back into the same XmlNode. The pending snapshot thus picks up the
			// theme colours without touching the live settings. The cast requires config to be an
			// AlgoThemeSettings.
			XmlNode configuration = settings;
			if (configuration != null) {
				AlgoSettings settings = new AlgoSettings();
				settings.loadFromXml(configuration);

				((AlgoThemeSettings) config).saveTheme(settings);

				settings.saveToXml(configuration);
				settings.release();
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO Trading - apply theme to XML");
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onActiveEvent(ModuleConfig config) {
		if (config == null)
			return;

		try {
			// With a pending snapshot, the theme goes into the snapshot. Otherwise it is written
			// into the live settings and the panel is refreshed.
			if (settings != null)
				onInactiveEvent(config);
			else {
				((AlgoThemeSettings) config).saveTheme(this.themeSettings);
				this.themePanel.onAlgoChanged(this.themeSettings);
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "ALGO Trading - apply theme");
		}
	}

	@Override
	public void initSize(int references) { 	}
}
