/*
 * Turns the button-bar commands of the quote board preferences dialog into actions on that dialog.
 * Apply marks it accepted and hides it, and Cancel only hides it. Themes opens the theme chooser.
 * The two bulk commands first ask for confirmation and act only if it is given.
 * PreferencesKeyListener reuses this class by passing the same command strings.
 */
package CVS.quoteboard;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;

import java.util.Objects;

class PreferencesButtonListener implements StringActionListener {

    final QuoteBoardPreferences owner;

    PreferencesButtonListener(QuoteBoardPreferences quoteBoardPreferences) {
        this.owner = Objects.requireNonNull(quoteBoardPreferences);
    }

    @Override
    public void actionPerformed(String command) {
        // Commands are matched as exact strings, so an unknown command does nothing. A null
        // command throws here.
        if (command.equals("Apply")) {
            owner.accepted = true;
            owner.hide();
        } else if (command.equals("Default for New")) {
            final ConfirmationDialog conf = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
            conf.showPopupTitled(owner, Messages.getMessage("General", "Acknowledge"), true);
            // Only a confirmed answer saves the defaults. The confirmation dialog is disposed
            // whether or not it was confirmed.
            if (conf.wasConfirmed()) {
                owner.settings.saveDefault();
            }
            conf.dispose();
        } else if (command.equals("Apply to All")) {
            final ConfirmationDialog conf = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames"));
            conf.showPopupTitled(owner, Messages.getMessage("General", "Acknowledge"), true);
            if (conf.wasConfirmed()) {
                owner.applyToOpenFrames();
            }
            conf.dispose();
        } else if (command.equals("Cancel")) {
            owner.hide();
        } else if (command.equals("Themes")) {
            owner.openThemes();
        }
    }
}
