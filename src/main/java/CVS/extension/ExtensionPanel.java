package CVS.extension;

import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * Content panel of the extension
 */
public class ExtensionPanel extends AbstractContentPane implements PreferencesOpener {

    /**
     * The panel input
     */
    private ExtensionPanel2 input;

    /**
     * The settings helper
     */
    private ExtensionSettings settings11;

    /**
     * Constructor
     *
     * @param descriptor the description
     * @param settings11 the settings store of the group
     */
    public ExtensionPanel(final ResourceDescriptor descriptor, final SettingsStore settings11) {

        super(descriptor, settings11);

        // Default size
        this.setDefaultSize(900, 500);

        this.settings11 = new ExtensionSettings(descriptor, this.input);
    }

    /**
     * Create and initialize the panel
     *
     * @return content panel
     */
    @Override
    protected JComponent createContentPanel() {

        // The input field stays null until this runs, which is why the focus and font handlers
        // check it.
        this.input = new ExtensionPanel2(this.getSettings().getName(), this);
        return this.input;
    }

    /**
     * Release resources
     */
    @Override
    public void destroy() {

        if (this.canClose()) {
            return;
        }
        super.destroy();

        try {
            // The input is destroyed before the settings helper is released. Both references are
            // cleared, so a second destroy skips them.
            if (this.input != null) {
                this.input.destroy();
                this.input = null;
            }
            if (this.settings11 != null) {
                this.settings11.release();
                this.settings11 = null;
            }

        } catch (final Throwable e) {
            ErrorReporter.report(e, this.getClass());
        }
    }

    /**
     * Initialize and setup content before showing it
     */
    @Override
    protected void setupContent() {
        // These lifecycle hooks use the settings helper without a null check, so they must not run
        // after destroy has cleared it.
        this.settings11.refreshInput();
    }

    /**
     * Load configuration (workspaces)
     */
    @Override
    protected void loadContent() {
        this.settings11.loadDefaultSettings();
    }

    /**
     * Load content from configuration
     */
    @Override
    protected void saveContent() {
        this.settings11.loadSettings();
    }

    /**
     * Update configuration with current content
     */
    @Override
    protected void updateContent() {
        this.settings11.saveSettings();
    }

    /**
     * Refresh content from configuration
     */
    @Override
    protected void refreshContent() {
        this.settings11.persistSettings();
    }

    /**
     * Create data for publishing to shared memory
     *
     * @return data to publish
     */
    @Override
    protected XmlNode createPublishData() {
        // Publishes the same settings tree that saveSettings sends.
        return this.settings11.buildSettingsXml();
    }

    /**
     * Reaction to an event
     *
     * @param sharedData the event data
     */
    @Override
    protected void onActiveEvent(final XmlNode sharedData) {
        // Incoming shared data goes through the same loader as stored settings.
        this.settings11.applyLegacySettings(sharedData);
    }

    /**
     * Save a module settings before saving the resource
     *
     * @param moduleConfig the module configuration input
     */
    @Override
    protected void onActiveEvent(final ModuleConfig moduleConfig) {
        this.settings11.saveModuleSettings(moduleConfig);
    }

    /**
     * Update a module before moving out
     */
    @Override
    protected void onInactiveEvent(final ModuleConfig moduleConfig) {
        this.settings11.applyModuleSettings(moduleConfig);
    }

    /**
     * Handle actions
     *
     * @param command the command description
     */
    @Override
    protected void performAction(final String command) {
        try {
            if (command == "Preferences") {

                final ExtensionPanel2 listener = this.input;
                // Flush the fields into the properties first, so the dialog opens with what is on
                // screen.
                listener.saveSettings();

                final Settings settings11 = listener.getSettings();

                final SettingsDialog dialog = new SettingsDialog(settings11, this.settings11);
                // The "frame" entry puts the frame title into the localized dialog title.
                final HashMap<String, String> params = new HashMap<>(1);
                params.put("frame", this.getFrameReference().getTitle());
                dialog.setTitle(Messages.getMessage("Properties", "id_frame_properties",
                        params));
                dialog.showRelative(this, true);

                // Values are copied back only on confirmation and then pushed into the fields; a
                // cancelled dialog leaves them untouched.
                if (dialog.isConfirmed()) {
                    settings11.copyFrom(dialog.getSettings());
                    listener.loadSettings();
                }

                // Release the dialog
                dialog.destroy();

            } else {
                // Any other command goes to the base class.
                super.performAction(command);
            }
        }

        catch (final Throwable e) {
            // Failures are reported together with the command that caused them.
            ErrorReporter.report(e, this.getClass(), "Extension - action performed: " + command);
        }
    }

    /**
     * Handle selection change
     *
     * @param selection the selected objects
     * @param active if the objects are active or not
     */
    @Override
    protected void onSelectionChanged(final String selection, final boolean active) {
        // Nothing to do
    }

    /**
     * Workaround for default focus
     */
    @Override
    public void restoreFocus() {

        try {
            final ExtensionPanel2 listener = this.input;

            // Before the content panel exists there is no input field, so focus falls back to the
            // base behaviour.
            if (listener != null) {
                listener.focusCommand();

            } else {
                super.restoreFocus();
            }
        }

        catch (final Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Extension - request focus in the input field");
        }
    }

    /**
     * Check the focus
     *
     * @return focus level
     */
    @Override
    public byte getFocusMode() {
        return 1;
    }

    /**
     * Apply the menu font size change
     *
     * @param increment if increment or decrement size
     * @param applyToAllWindows if the change applies to all tabs or only this tab
     * @param baseFont the application default font reference
     */
    @Override
    public void applyMenuFont(final int increment, final int applyToAllWindows, final Font baseFont) {

        // The base font change is applied first, then forwarded to the input panel.
        super.applyMenuFont(increment, applyToAllWindows, baseFont);
        try {
            final ExtensionPanel2 listener = this.input;
            if (listener != null) {
                listener.onFontChanged(increment, applyToAllWindows, baseFont);
            }

        } catch (final Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Extension - update font size");
        }
    }

    /**
     * open preferences dialog
     */
    @Override
    public void openPreferences() {
        // Goes through the same path as the toolbar Preferences action.
        this.performAction("Preferences");
    }

    /**
     * Set the initial size
     *
     * @param focusMode how to set the size
     */
    @Override
    protected void initSize(final int focusMode) {
    }
}
