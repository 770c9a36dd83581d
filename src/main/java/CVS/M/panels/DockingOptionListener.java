/*
 * Keeps the docking group's "Move frames on resize" property in step with the move/resize radio
 * pair built by DesktopPreferencesPanel. Both buttons share one instance, which holds the move
 * button and always writes its selected state.
 */
package CVS.M.panels;

import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Listener of Docking Radio buttons.
 */
class DockingOptionListener implements StringActionListener
{
    final RadioButton radioButton;
	final DesktopPreferencesPanel owner;

	DockingOptionListener(final DesktopPreferencesPanel owner,
			final RadioButton radioButton)
	{
		this.radioButton = radioButton;
		this.owner = Objects.requireNonNull(owner);
	}

	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(final String command)
	{
        // check command
		if (command.equals("docking_move") || command.equals("docking_resize"))
		{
			// update property
			owner.dockingSettings.getProperty("Move frames on resize").setValue(
					Boolean.valueOf(radioButton.isSelected()));
		}
	}
}
