package CVS.entitlements;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.model.TableSettings;
import CVS.ComponentsV2.panes.FramePrefsPane;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Properties dialog of the Account Entitlements panel. It edits a copy of the given settings;
 * getSettings() returns that copy, which the pane applies when isApplied() is true.
 */
public class AccountEntitlementsDialog extends PopupContent {

    /**
     * Table setting keys and their labels, in display order.
     */
    private static final String[][] COLORS = {
        {"odd background", "Odd rows Background"}, //NO18N
        {"odd foreground", "Odd rows Foreground"}, //NO18N
        {"even background", "Even rows Background"}, //NO18N
        {"evan foreground", "Even rows Foreground"}, //NO18N
        {"positive value color", "Entitlement ON color"}, //NO18N
        {"negative value color", "Entitlement OFF color"}}; //NO18N

    private AccountEntitlementsSettings settings;
    private FramePrefsPane buttonPanel;
    private boolean applied;

    public AccountEntitlementsDialog(AccountEntitlementsSettings source) {
        settings = new AccountEntitlementsSettings();
        settings.copyFrom(source);
        buildLayout();
    }

    private void buildLayout() {
        try {
            JPanel editor = new JPanel(new GridLayout(0, 2, 10, 5));
            addRow(editor, Messages.getMessage("Properties", "Font Size"), settings.getProperties().getProperty("Columns Size")); //NO18N
            addRow(editor, Messages.getMessage("Properties", "Bold"), settings.getProperties().getProperty("Columns Locked")); //NO18N
            addRow(editor, Messages.getMessage("Properties", "id_insets"), settings.getProperties().getProperty("Row Insets")); //NO18N
            TableSettings table = settings.getColumns();
            for (int i = 0; i < COLORS.length; i++) {
                JComponent component = table.getSettingEditor(COLORS[i][0]);
                if (component != null) {
                    editor.add(new JLabel(Messages.getMessage("Properties", COLORS[i][1])));
                    editor.add(component);
                }
            }

            buttonPanel = FramePrefsPane.createBuilder().withApply().withDefaultForNew().withCancel().build();
            buttonPanel.addListener(getActionListener());

            setLayout(new BorderLayout(5, 20));
            add(editor, BorderLayout.CENTER);
            add(buttonPanel, BorderLayout.SOUTH);
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AE - build preferences dialog");
        }
    }

    private void addRow(JPanel editor, String label, Property property) {
        if (property != null) {
            editor.add(new JLabel(label));
            editor.add(property.getOrCreateComponent());
        }
    }

    /**
     * The edited copy of the settings.
     */
    public AccountEntitlementsSettings getSettings() {
        return settings;
    }

    /**
     * Whether the dialog was closed with Apply.
     */
    public boolean isApplied() {
        return applied;
    }

    @Override
    protected void onCommand(String cmd) {
        if (cmd.equals("Apply")) { //NO18N
            applied = true;
            requestClose();
        } else if (cmd.equals("Default for New")) { //NO18N
            ConfirmationDialog dlg = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
            dlg.showPopupTitled(this, Messages.getMessage("General", "Acknowledge"), true);
            if (dlg.wasConfirmed()) {
                AccountEntitlementsSettings.saveDefaults(settings);
            }
        } else if (cmd.equals("Cancel")) { //NO18N
            applied = false;
            requestClose();
        } else {
            super.onCommand(cmd);
        }
    }

    /**
     * Getting the settings stays possible after this; only the buttons are released.
     */
    @Override
    public void destroy() {
        try {
            if (buttonPanel != null) {
                buttonPanel.removeListener(getActionListener());
                buttonPanel.dispose();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AE - release preferences dialog");
        }
        super.destroy();
    }
}
