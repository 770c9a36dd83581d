/*
 * Frames the entitlements content pane inside the workspace and owns the settings that drive it.
 * Lifecycle hooks create the content pane and settings, push settings into the UI, and read and
 * write them as XML through the service locator's cached response and request calls. They also
 * apply matching themes and route the Preferences and font actions. Most paths copy into the local
 * settings object first and then call the content pane's loadFromSettings, so the UI is redrawn
 * from that one object.
 */
package CVS.entitlements;

import CVS.M.undo.StringKeyUndoAction;
import CVS.i18n.Messages;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * Main container for Account Entitlements panel.
 *
 */
public class EntitlementsPane extends AbstractContentPane {

    private EntitlementsContentPane contentPane;
    /**
     * The pane's working settings; most updates copy into this object and then reapply it to the
     * content pane.
     */
    private AccountEntitlementsSettings settings;

    /**
     * Initializes the new instance.
     *
     * @param descriptor the class container information required to restore the instance
     *                   from serialized source
     * @param projectManager source of application settings
     */
    public EntitlementsPane(ResourceDescriptor descriptor, SettingsStore projectManager) {
        super(descriptor, projectManager);
    }

    @Override
    protected void beforeLayout() {
        try {
            // Members are created here rather than in the constructor; createContentPanel returns
            // contentPane, which stays null if this step fails.
            super.beforeLayout();
            settings = new AccountEntitlementsSettings();
            contentPane = new EntitlementsContentPane();
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - init local members");
        }
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        try {
            // Fields are nulled after release, so a repeated destroy skips them.
            if (contentPane != null) {
                contentPane.destroy();
                contentPane = null;
            }
            if (settings != null) {
                settings.release();
                settings = null;
            }
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - release local members");
        }
        super.destroy();
    }

    /**
     * Creates the content panel for the entitlements container.
     *
     * @return the entitlements panel
     */
    @Override
    protected JComponent createContentPanel() {
        return contentPane;
    }

    /**
     * Fired when user chose certain action.
     */
    @Override
    protected void performAction(String action) {
        try {
            if (action.equals("Preferences")) { //NO18N
                // The current UI state, including column state, is copied into settings first, so
                // the dialog opens with what is on screen.
                saveSettingsTo(settings);

                AccountEntitlementsDialog dlg = new AccountEntitlementsDialog(settings);
                HashMap map = new HashMap(1);
                map.put("frame", getFrameReference().getTitle()); //NO18N
                dlg.setTitle(Messages.getMessage("Properties", "id_frame_properties", map)); //NO18N
                dlg.showDialog(this, true);
                if (dlg.isApplied()) {
                    // One undo action is built before the new settings are applied and one after,
                    // and the pair is registered as the undo and redo steps.
                    StringKeyUndoAction undo = new StringKeyUndoAction(getFrameName());
                    applySettingSet(dlg.getSettings());
                    StringKeyUndoAction redo = new StringKeyUndoAction(getFrameName());
                    UndoManager.ensureInstance().addUndoable(undo, redo);
                }
                // Runs whether or not the dialog was applied.
                dlg.destroy();
            } else if (action.equals("Increase Font")) { //NO18N
                // The font actions go through onPrepare and onUpdate, which step the content
                // pane's column font size up or down.
                onPrepare();
            } else if (action.equals("Decrease Font")) { //NO18N
                onUpdate();
            } else {
                // Any other action is left to the base class.
                super.performAction(action);
            }
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - action performed");
        }

    }

    /**
     * Sends notification to change <code>ColorRole</code>.
     *
     * @param gnd adjusts <code>ColorRole</code> to specified value
     */
    @Override
    public void setGround(ColorRole gnd) {
        super.setGround(gnd);
    }

    /**
     * Applies specified settings to UI components.
     */
    @Override
    protected void setupContent() {
        contentPane.loadFromSettings(settings);
    }

    /**
     * Loads default settings and applies them to UI components.
     */
    @Override
    protected void loadContent() {
        // Reads the defaults into a temporary settings object, copies and applies them, then
        // releases the temporary.
        try {
            AccountEntitlementsSettings def = AccountEntitlementsSettings.loadDefaults();
            settings.copyFrom(def);
            contentPane.loadFromSettings(settings);
            def.release();
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - load default settings");
        }
    }

    /**
     * Loads previously saved settings from persistent store.
     */
    @Override
    protected void saveContent() {
        try {
            //retrieve settings file name
            String file = getSettings().getFileName();
            // A missing cached response leaves the current settings and UI untouched.
            XmlNode xml = ServiceLocator.getInstance().getCachedResponse(file);
            if (xml != null) { //load from storage
                settings.loadFromXml(xml);
                contentPane.loadFromSettings(settings);
            }
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - load setting from file");
        }
    }

    protected void applySettingSet(AccountEntitlementsSettings set) {
        try {
            settings.copyFrom(set);
            contentPane.loadFromSettings(settings);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - load setting from the specified set");
        }
    }

    /**
     * Saves current settings to persistent store.
     */
    @Override
    protected void updateContent() {
        try {
            //retrieve settings file name
            String file = getSettings().getFileName();
            // The full settings are serialized and sent under the same file name that saveContent
            // reads back.
            XmlNode xml = settings.saveToXml();
            ServiceLocator.getInstance().sendCachedRequest(file, xml);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - save setting to file");
        }
    }

    /**
     * Left empty; settings reach the UI through the other hooks.
     */
    @Override
    protected void refreshContent() {
    }

    @Override
    protected XmlNode createSubject() {
        // Same XML as createPublishData, so it is null when serialization failed.
        return createPublishData();
    }

    @Override
    protected void onInactiveEvent(XmlNode subject) {
        try {
            // Loads the given XML into settings and then applies them to the UI through
            // setupContent.
            onActiveEvent(subject);
            this.setupContent();
        } catch (Exception err) {
            ErrorReporter.report(err, this.getClass());
        }
    }

    /**
     * Collects necessary data from UI components to
     * save it in the specified set.
     *
     * @param set target settings
     */
    protected void saveSettingsTo(AccountEntitlementsSettings set) {
        try {
            contentPane.saveToSettings(settings);
            set.copyFrom(settings);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - save settings to the specified set");
        }
    }

    @Override
    public XmlNode createPublishData() {
        try {
            // Returns null instead of throwing when serialization fails, and callers must allow
            // for that.
            return settings.saveToXml();
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - save settings to XML");
            return null;
        }
    }

    @Override
    public void onActiveEvent(XmlNode sub) {
        try {
            // Only updates the settings object; the content pane is not refreshed here.
            settings.loadFromXml(sub);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - load settings from XML");
        }
    }

    @Override
    protected void onInactiveEvent(ModuleConfig theme) {

    }

    @Override
    protected void onActiveEvent(ModuleConfig theme) {
        try {
            // Themes of any other type are ignored; a matching theme is merged into settings and
            // then applied to the UI.
            if (theme instanceof EntitlementsTheme) {
                settings.applyTheme((EntitlementsTheme) theme);
                contentPane.loadFromSettings(settings);
            }
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "AE - apply theme to settings");
        }
    }

    /**
     * Increases font size.
     */
    @Override
    protected void onPrepare() {
        contentPane.increaseFontSize();
    }

    /**
     * Decreases font size.
     */
    @Override
    protected void onUpdate() {
        contentPane.decreaseFontSize();
    }

    /**
     * Sends notification to change font size and family.
     *
     * @param size font size
     * @param famSize font family size
     * @param fam font family
     */
    @Override
    public void applyMenuFont(int size, int famSize, Font fam) {
        super.applyMenuFont(size, famSize, fam);
        // The base class handles the menu font first, then the table font size is shifted to
        // follow it.
        contentPane.adjustFontSize(size, famSize, fam);
    }

    /**
     * Stores new default font size in settings file.
     *
     * @param font font size change
     */
    @Override
    public void initSize(int font) {
        try {
            String n = "AE_default.xml"; //NO18N
            // Without a cached default document, nothing is saved.
            XmlNode sub = ServiceLocator.getInstance().getCachedResponse(n); //NO18N
            if (sub == null) {
                return;
            }
            AccountEntitlementsSettings set = new AccountEntitlementsSettings();
            set.loadFromXml(sub);
            // The default size is shifted by the given amount and clamped to 9..36; for example 34
            // plus 5 stores 36, and 10 minus 3 stores 9.
            set.setColumnsSize(Math.max(Math.min(set.getColumnsSize() + font, 36), 9));
            AccountEntitlementsSettings.saveDefaults(set);
        } catch (Throwable er) {
            ErrorReporter.report(er, this.getClass(), "Account Entitlements content pane - save new default font size");
        }
    }
}
