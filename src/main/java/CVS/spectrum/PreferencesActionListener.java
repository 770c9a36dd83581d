/*
 * Handles the preferences button bar. Apply marks the panel applied and hides it, and Cancel hides
 * it without marking it. Default for New saves the edited settings as defaults only after the user
 * confirms. Unknown commands are ignored.
 */
package CVS.spectrum;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;

import java.util.Objects;

public class PreferencesActionListener implements StringActionListener {
  final SpectrumPreferencesPanel panel;

  protected PreferencesActionListener(SpectrumPreferencesPanel panel) {
    Objects.requireNonNull(panel);
    this.panel = panel;
  }

  @Override
  public void actionPerformed(String command) {
    if (command.equals("Apply")) {
      panel.applied = true;
      panel.hide();
    } else if (command.equals("Default for New")) {
      ConfirmationDialog dialog
          = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
      dialog.buildContent(panel, Messages.getMessage("General", "Acknowledge"), true);
      if (dialog.wasConfirmed())
        panel.settings.saveDefault();
      // The dialog is released whether or not it was confirmed.
      dialog.release();
    } else if (command.equals("Cancel")) {
      panel.hide();
    }
  }

}
