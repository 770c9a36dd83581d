/*
 * Popup for editing trading report settings on a private copy of the given Settings, shown as Look
 * and Data tabs above a button bar. Both the buttons and the Enter/Escape key listener feed
 * onCommand. Apply saves the data panel and closes with isApplied true, and Cancel closes with it
 * false. The two confirmed actions either push the copy's look to every open Trading Report frame
 * or store the copy as the default for new ones. The caller must read getSettings and isApplied
 * before dispose releases the copy.
 */
package CVS.q.H.look;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.trades.recap.AdvancedPanel;
import CVS.util.SwingUtils2;
import CVS.workspace.AbstractContentPane;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Popup content for Trading Report settings.
 */
public class SettingsPanel extends PopupContent {

    private SettingsKeyListener keyHandler;
    /**
     * False until Apply runs; Cancel sets it back to false.
     */
    private boolean applied;
    /**
     * Owned copy; dispose releases it and sets it to null, so getSettings returns null afterwards.
     */
    private Settings settings;
    private FramePrefsPane buttonBar;
    private LookSettingsPanel lookPanel;
    private DataSettingsPanel dataPanel;
    private CloseAndMaxTabbedPane tabs;

    
    public SettingsPanel(Settings settings) {

        // Edits go into a copy, so the caller's Settings changes only if the caller takes the
        // result from getSettings.
        this.settings = settings.copy();
       
        // createControls must run before layoutControls, which wraps the panels it creates, and
        // both must run before the listener is attached, because keyHandler and tabs come from
        // these two calls.
        createControls();
        layoutControls();
        // Adding the listener to every nested component lets Enter and Escape work wherever the
        // focus is inside the tabs.
        SwingUtils2.addKeyListenerRecursively(tabs, keyHandler);
        SwingUtils2.findFocusableComponent(tabs);
    }

    
    @Override
    public void dispose() {
        if (canClose()) {
            return;   // avoid double close
        }

        // Removes the listener by the same traversal that added it, then releases the copy and the
        // button bar.
        SwingUtils2.removeKeyListenerRecursively(tabs, keyHandler);
        if (settings != null) {
            settings.release();
            settings = null;
        }
        if (buttonBar != null) {
            buttonBar.removeListener(getActionListener());
            buttonBar.dispose();
        }

        lookPanel.dispose();
        dataPanel.dispose();
        super.dispose();
    }

    public void createControls() {

        buttonBar = FramePrefsPane.createBuilder()
                .withApply()
                .withDefaultForNew()
                .withApplyToAll()
                .withCancel()
                .build();
        buttonBar.addListener(getActionListener());

        // Both panels edit the parts of the copy, not the caller's Settings.
        lookPanel = new LookSettingsPanel(settings.getLookSettings());
        dataPanel = new DataSettingsPanel(settings.getDataSettings());
        keyHandler = new SettingsKeyListener(this);
        buttonBar.updateFont(getFont());
    }

    public void layoutControls() {

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JScrollPane scroll1 = new JScrollPane(lookPanel);
        JScrollPane scroll2 = new JScrollPane(dataPanel);

        tabs = new CloseAndMaxTabbedPane(1);
        tabs.setScrollButtonsVisible(false);
        
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        tabs.setFont(font);
        tabs.add("Look", scroll1);
        tabs.add("Data", scroll2);
        
        // The vertical gap of 30 separates the tabs from the button bar.
        setLayout(new BorderLayout(5, 30));
        add(tabs, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    /**
     * for access
     * @return the settings
     */
    public Settings getSettings() {
        return settings;
    }

    public boolean isApplied() {
        return applied;
    }

    @Override
    protected void onCommand(String command) {

        // Handles Apply, Apply to All, Default for New and Cancel; any other command goes to the
        // superclass.
        switch (command) {
            case "Apply":
                applied = true;
                // Only the data panel is told to save here; LookSettingsPanel has no save method.
                dataPanel.saveSettings();
                requestClose();
                break;

            case "Apply to All": {
                ConfirmationDialog dialog = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames"));
                // Nothing is applied unless wasConfirmed reports true afterwards, and the popup
                // stays open either way.
                dialog.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);
                if (dialog.wasConfirmed()) {
                    applyToOpenFrames(settings);
                }
                break;
            }
            case "Default for New": {
                ConfirmationDialog dialog = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
                dialog.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);
                if (dialog.wasConfirmed()) {
                    // Stores the copy's look and data as the shared default under the fixed cache
                    // key.
                    Settings.saveDefault(settings);
                }
                break;
            }
            case "Cancel":
                applied = false;
                requestClose();
                break;

            default:
                super.onCommand(command);
                break;
        }
    }

    private void applyToOpenFrames(Settings settings) {

        Iterable<AbstractContentPane> panes = CVSModulesFactory.getInstance().getWorkspaceInfo();
        // Only panes whose frame type is exactly "Trading Report" are touched; each one is cast to
        // AdvancedPanel and receives the same LookSettings object.
        for (AbstractContentPane pane : panes) {
            if ("Trading Report".equals(pane.getFrameType())) {
                AdvancedPanel frame = (AdvancedPanel) pane;
                LookSettings lookSettings = settings.getLookSettings();
                frame.applySettings(lookSettings);
            }
        }
    }

    @Override
    public Font getFont() {
        // Falls back to the inherited font only when FontFactory has no plain default.
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (font == null) {
            return super.getFont();
        }
        return font;
    }

}
