/*
 * Settings dialog for an equities monitor frame, with Look and Columns tabs and a button bar. It
 * edits a private copy of the given Settings, so the caller's object stays unchanged; after the
 * dialog closes, the caller reads getSettings and isApplied. Buttons and the Enter and Escape keys
 * reach onCommand. Each applying command first writes the column choice back, then closes as
 * applied, pushes the copy to every open monitor frame, or saves it as the default for new frames.
 * The remaining commands open the theme chooser or cancel.
 */
package CVS.equities.monitor.settings;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.contentpanes.CVSModulesFactory;
import CVS.content.pane.MonitorColorsPane;
import CVS.content.pane.MonitorContentPane;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;
import CVS.themes.ThemesManager;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;

public class SettingsPanel extends PopupContent {
    private boolean applied;
    private Settings settings;
    private final FramePrefsPane buttonPanel;
    private final LookPanel lookPanel;
    private final CloseAndMaxTabbedPane tabbedPane;
    private final ApplyKeyListener keyListener;
    private final ColumnChooserPanel columnsPanel;

    public SettingsPanel(Settings settings) {
        // Both tabs are built on this copy, so their edits land here and Cancel needs no rollback.
        this.settings = settings.copy();
        this.buttonPanel = createButtons();
        this.tabbedPane = new CloseAndMaxTabbedPane(1);
        this.tabbedPane.setScrollButtonsVisible(false);
        this.tabbedPane.setFont(getFont());
        this.lookPanel = new LookPanel(this.settings.getLookSettings());
        this.columnsPanel = new ColumnChooserPanel(this.settings.getViewSettings().getColumnSettings());
        layoutPanel();
        this.keyListener = new ApplyKeyListener(this);
        // Key handling covers only the Look tab's components.
        SwingUtils2.addKeyListenerRecursively(this.lookPanel, this.keyListener);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        SwingUtils2.removeKeyListenerRecursively(this.lookPanel, this.keyListener);
        
        this.columnsPanel.destroy();
        this.lookPanel.destroy();
        
        // After destroy, getSettings returns null, so callers must read the result before
        // destroying the panel.
        if (this.settings != null) {
            this.settings.release();
            this.settings = null;
        }
        if (this.buttonPanel != null) {
            this.buttonPanel.removeListener(getActionListener());
            this.buttonPanel.destroy();
        }
        super.destroy();
    }

    private void layoutPanel() {
        this.tabbedPane.addTab(Messages.getMessage("Properties", "Look"), this.lookPanel);
        this.tabbedPane.addTab(Messages.getMessage("Properties", "Columns"), this.columnsPanel);
        setLayout(new BorderLayout());
        add(this.tabbedPane, "Center");
        add(this.buttonPanel, "South");
    }

    private FramePrefsPane createButtons() {
        // The button bar is themed for the Equities Monitor frame type and sends its commands to
        // this panel's action listener.
        FramePrefsPane pane = FramePrefsPane.createWithTheme("Equities Monitor");
        pane.setListener(getActionListener());
        pane.setFont(getFont());
        pane.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        return pane;
    }

    public Settings getSettings() {
        return this.settings;
    }

    public boolean isApplied() {
        return this.applied;
    }

    @Override
    protected void onCommand(String command) {
        switch (command) {
            case "Apply":
                // Column choices live only in the list until handleAction copies them into the
                // settings, so each applying command calls it first.
                this.columnsPanel.handleAction(command);
                // The dialog closes with applied set, and the caller reads it through isApplied.
                this.applied = true;
                requestClose();
                break;
                
            case "Apply to All":
                // Unlike Apply, this command and Default for New leave the dialog open and leave
                // applied unchanged.
                this.columnsPanel.handleAction(command);
                ConfirmationDialog applyAllDialog = new ConfirmationDialog(
                        Messages.getMessage("General", "id_apply_settings_existing_frames"));
                applyAllDialog.show(this, Messages.getMessage("General", "Acknowledge"), true);
                if (applyAllDialog.wasConfirmed()) {
                    applyToOpenFrames(this.settings);
                }
                applyAllDialog.destroy();
                break;
                
            case "Default for New":
                this.columnsPanel.handleAction(command);
                ConfirmationDialog saveDefaultDialog = new ConfirmationDialog(
                        Messages.getMessage("General", "id_save_settings_as_default"));
                saveDefaultDialog.show(this, Messages.getMessage("General", "Acknowledge"), true);
                if (saveDefaultDialog.wasConfirmed()) {
                    Settings.saveDefault(this.settings);
                }
                saveDefaultDialog.destroy();
                break;
                
            case "Themes":
                showThemes();
                break;
                
            case "Cancel":
                // Cancel only clears applied; the edits stay in the copy, which destroy releases.
                this.applied = false;
                requestClose();
                break;
                
            default:
                super.onCommand(command);
        }
    }

    private void applyToOpenFrames(Settings source) {
        // Only frames whose type is "Equities Monitor" are changed, and each one receives the same
        // look and view settings objects from this copy.
        for (AbstractContentPane pane : (Iterable<AbstractContentPane>) CVSModulesFactory.getInstance().getWorkspaceInfo()) {
            if (!"Equities Monitor".equals(pane.getFrameType())) continue;
            
            MonitorContentPane monitorPane = (MonitorContentPane) pane;
            monitorPane.setHeaderLook(source.getLookSettings());
            monitorPane.setViewLook(source.getViewSettings());
        }
    }

    private void showThemes() {
        ThemesManager manager = ThemesManager.getInstance();
        // The chooser opens with the current background color; a null result means nothing was
        // picked, and the settings stay as they are.
        ModuleConfig config = manager.showThemeChooser(this, "Equities Monitor", this.settings.getLookSettings().getColor("background"));
        if (config != null) {
            MonitorColorsPane colorsPane = (MonitorColorsPane) config;
            colorsPane.applyToSettings(this.settings.getLookSettings());
        }
    }

    @Override
    public Font getFont() {
        // Same default plain font as LookPanel, shared by the tabs and the button bar.
        return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    }
}
