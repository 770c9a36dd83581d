/*
 * Carries out the Settings dialog's button commands on the owning preferences panel. Apply marks
 * the panel dirty and hides it, and Cancel hides it without marking it dirty. The two actions that
 * reach beyond this panel, saving the settings as the default and applying them to open frames, go
 * through a modal confirmation first. Themes opens the theme handling, and unknown commands are
 * ignored.
 */
package CVS.quotes.ui;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;

import java.util.Objects;

/**
 * Listens for ActionEvents raised by the buttons on the Settings dialog.
 *
 */
class SettingsActionListener implements StringActionListener {
    final QuotesPreferencesPanel owner;

    /**
     * Creates a new SettingsActionListener associated with a QuotesPreferencesPanel.
     *
     * @param p the QuotesPreferencesPanel
     */
    SettingsActionListener(QuotesPreferencesPanel p) {
        Objects.requireNonNull(p);
        owner = p;
    }

    @Override
    public void actionPerformed(String cmd) {
        if (cmd.equals("Apply")) {
            owner.dirty = true;
            owner.hide();
        } else if (cmd.equals("Default for New")) {
            ConfirmationDialog d = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
            d.showPopupTitled(owner, Messages.getMessage("General", "Acknowledge"), true);
            // The dialog is modal, so wasConfirmed can be read right after showPopupTitled
            // returns; the dialog is destroyed whether or not the user confirmed.
            if (d.wasConfirmed()) {
                owner.settings.saveDefault();
            }
            d.destroy();
        } else if (cmd.equals("Cancel")) {
            owner.hide();
        } else if (cmd.equals("Apply to All")) {
            ConfirmationDialog d = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames"));
            d.showPopupTitled(owner, Messages.getMessage("General", "Acknowledge"), true);
            if (d.wasConfirmed()) {
                owner.refreshHandlers();
            }
            d.destroy();
        } else if (cmd.equals("Themes")) {
            owner.applyTheme();
        }
    }
}
