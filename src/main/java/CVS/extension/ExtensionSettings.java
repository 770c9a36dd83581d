package CVS.extension;

import CVS.LifecycleObject;
import CVS.themes.ModuleConfig;
import CVS.quotes.ServiceLocator;
import CVS.workspace.ResourceDescriptor;
import CVS.xml.XmlNode;

/**
 * Holder for the extension panel settings
 */
class ExtensionSettings extends LifecycleObject {

    /**
     * The panel
     */
    private ExtensionPanel2 extension;

    /**
     * The identifier for the settings
     */
    private String settingsId;

    /**
     * Constructor
     *
     * @param sinput The input description
     * @param input The panel reference
     */
    public ExtensionSettings(final ResourceDescriptor sinput, final ExtensionPanel2 input) {

        // Every method below tolerates a null panel, so once the panel is gone, loads and saves do
        // nothing.
        this.extension = input;
        // The descriptor file name is the key under which this panel's settings are both loaded
        // and saved.
        this.settingsId = sinput.getFileName();
    }

    /**
     * Release resources
     */
    @Override
    public void release() {
        // After this, currentData returns null and buildSettingsXml yields an empty settings node.
        this.extension = null;
    }

    /**
     * @return the extension settings
     */
    private Settings currentData() {
        Settings settings11 = null;
        final ExtensionPanel2 editor = this.extension;
        if (editor != null) {
            settings11 = editor.getSettings();
        }
        return settings11;
    }

    /**
     * Refresh the panel input from its settings
     */
    protected void refreshInput() {

        final ExtensionPanel2 editor = this.extension;
        if (editor != null) {
            editor.loadSettings();
        }
    }

    /**
     * Load the default settings
     */
    protected void loadDefaultSettings() {

        final ServiceLocator locator11 = ServiceLocator.getInstance();
        // Defaults come from one shared resource name, not the per-panel key that loadSettings
        // uses.
        final XmlNode wssettings = locator11.getCachedResponse("Extensions_default.xml");
        if (wssettings != null) {
            this.applyLegacySettings(wssettings);
        }
    }

    /**
     * Load existing settings
     */
    protected void loadSettings() {

        final ServiceLocator locator11 = ServiceLocator.getInstance();
        final XmlNode wssettings = locator11.getCachedResponse(this.settingsId);
        if (wssettings != null) {
            this.applyLegacySettings(wssettings);
        }
    }

    /**
     * Save the settings
     */
    protected void saveSettings() {

        // Build the data
        final XmlNode data = this.buildSettingsXml();
        if (data != null) {
            // Send
            final ServiceLocator locator11 = ServiceLocator.getInstance();
            locator11.sendCachedRequest(this.settingsId, data);
        }
    }

    /**
     * Send the settings
     */
    protected void persistSettings() {
        // A plain alias of saveSettings.
        this.saveSettings();
    }

    /**
     * Build a settings tree
     *
     * @return the settings tree
     */
    protected XmlNode buildSettingsXml() {

        final ExtensionPanel2 editor = this.extension;
        if (editor != null) {
            // Push the current field values into the properties first, so the tree reflects what
            // is on screen.
            editor.saveSettings();
        }

        // A node is always returned; with no panel it is an empty settings element.
        final XmlNode data = new XmlNode("settings");
        final Settings settings11 = this.currentData();
        if (settings11 != null) {
            settings11.saveToXml(data);
        }
        return data;
    }

    /**
     * Apply the incoming settings
     *
     * @param data The data
     */
    protected void applyLegacySettings(final XmlNode data) {

        final Settings settings11 = this.currentData();
        if (settings11 != null) {
            settings11.loadFromXml(data);
        }
    }

    /**
     * @param moduleConfig the module configuration
     */
    protected void applyModuleSettings(final ModuleConfig moduleConfig) {
    }

    protected void saveModuleSettings(final ModuleConfig moduleConfig) {
    }
}
