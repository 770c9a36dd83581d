/*
 * Dispatches the settings dialog's action IDs. Apply and Cancel both hide the dialog, and Apply
 * also marks it accepted. Apply to All and Default for New act only after a confirmation, Themes
 * opens the theme chooser, and any other ID does nothing.
 */
package CVS.equivalents;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;

import java.util.Objects;

public class EqvSettingsActions implements StringActionListener {
	final EqvSettingsDialog dialog;

	protected EqvSettingsActions(final EqvSettingsDialog pref) {
		super();
		Objects.requireNonNull(pref);
		this.dialog = pref;
	}

	@Override
	public void actionPerformed(String actionID) {
		if (actionID.equals("Apply")) {
			dialog.accepted = true;
			dialog.hide();
		} else if (actionID.equals("Apply to All")) {
			ConfirmationDialog cd = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames"));
			// Neither confirmed action hides the dialog, so the user can still choose Apply or
			// Cancel afterwards.
			cd.buildContent(dialog, Messages.getMessage("General", "Acknowledge"), true);
			if (cd.wasConfirmed()) {
				dialog.pushSettingsToModules();
			}
			cd.destroy();
		} else if (actionID.equals("Default for New")) {
			ConfirmationDialog cd = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default"));
			cd.buildContent(dialog, Messages.getMessage("General", "Acknowledge"), true);
			if (cd.wasConfirmed()) {
				dialog.settings.saveDefaults();
			}
			cd.destroy();
		} else if (actionID.equals("Cancel")) {
			dialog.hide();
		} else if (actionID.equals("Themes")) {
			dialog.openThemeChooser();
		} 
	}
}
