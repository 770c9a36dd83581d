/*
 * Maps the command strings of the colour settings panel's button bar to actions on that panel.
 * Apply marks the panel applied and hides it, and Cancel only hides it. Themes opens the theme
 * chooser, while the two settings-wide actions first ask for confirmation in a modal dialog.
 */
package CVS.q.epx;

import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;

import java.util.Objects;

public class ButtonListener  implements StringActionListener
{
    final ColorSettingsPanel owner;

    protected ButtonListener(ColorSettingsPanel owner){
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
	@Override
	public void actionPerformed(String actionCommand)
	{
        // A command that matches none of the five strings falls through every branch and does
        // nothing.
        if (actionCommand.equals("Apply")) //$NON-NLS-1$
        {
            owner.applied = true;
            owner.hide();
        }
        else if (actionCommand.equals("Default for New")) //$NON-NLS-1$
        {
            ConfirmationDialog dlg = new ConfirmationDialog(Messages.getMessage("General", "id_save_settings_as_default")); //$NON-NLS-1$
            dlg.show(owner, Messages.getMessage("General", "Acknowledge"), true); //$NON-NLS-1$
            // Defaults are written only when the user confirms, and the dialog is destroyed either
            // way.
            if(dlg.wasConfirmed())
                owner.settings.saveDefaultSettings();
            dlg.destroy();
        }
        else if (actionCommand.equals("Cancel")) //$NON-NLS-1$
        {
            owner.hide();
        }
        else if (actionCommand.equals("Apply to All")) //$NON-NLS-1$
        {
            ConfirmationDialog dlg = new ConfirmationDialog(Messages.getMessage("General", "id_apply_settings_existing_frames")); //$NON-NLS-1$
            dlg.show(owner, Messages.getMessage("General", "Acknowledge"), true); //$NON-NLS-1$
            if(dlg.wasConfirmed())
                owner.applyToAllFrames();
            dlg.destroy();
        }
        else if (actionCommand.equals("Themes")) //$NON-NLS-1$
        {
            owner.showThemes();
        }
    }
}
