/*
 * Maps button commands from the options panel's bar to panel actions. Apply sets applied and hides
 * the panel, while Cancel only hides it. Default for New and Apply to All act only after a
 * confirmation dialog, and Themes opens the chooser. Any other command is ignored.
 */
package CVS.options.allmonths;

import CVS.i18n.Messages;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.listener.StringActionListener;

/**
 * Handlers for button actions.
 */
class OptionsButtonListener implements StringActionListener {
  final OptionsAllMonthsPanel panel;

  OptionsButtonListener(OptionsAllMonthsPanel panel) {
    this.panel = panel;
  }

  @Override
  public void actionPerformed(String actionCommand) {
    if (actionCommand.equals("Apply")) {
      panel.applied = true;
      panel.hide();
    }
    else if (actionCommand.equals("Default for New")) {
      ConfirmationDialog confirm = new ConfirmationDialog(Messages.getMessage("General","id_save_settings_as_default"));
      confirm.configure(panel, Messages.getMessage("General","Acknowledge"), true);
      // The dialog is destroyed whether or not it was confirmed.
      if (confirm.wasConfirmed()) panel.settings.saveAllMonthsOptions();
      confirm.destroy();
    }
    else if (actionCommand.equals("Cancel")) {
      panel.hide();
    }
    else if (actionCommand.equals("Apply to All")) {
      // Checked again here, so the command does nothing when optionsAllMonths is true, even if it
      // arrives.
      if (!panel.optionsAllMonths) {
        ConfirmationDialog confirm = new ConfirmationDialog(Messages.getMessage("General","id_apply_settings_existing_frames"));
        confirm.configure(panel, Messages.getMessage("General","Acknowledge"), true);
        if (confirm.wasConfirmed()) panel.applyToExistingFrames();
        confirm.destroy();
      }
    }
    else if (actionCommand.equals("Themes")) {
      panel.showThemes();
    }
  }

}
