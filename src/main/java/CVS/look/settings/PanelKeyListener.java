/*
 * Maps key presses on the settings panel to its commands: a newline key character triggers Apply
 * and the escape character triggers Cancel, while every other key is ignored.
 */
package CVS.look.settings;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class PanelKeyListener extends KeyListenerAdapter
{
	final EventBasedSettingsPanel		owner;
	
	PanelKeyListener(EventBasedSettingsPanel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void handlePressed(KeyEvent e)
	{
		if (e.getKeyChar() == '\n')
		{
			owner.onCommand("Apply");
		}
		else if (e.getKeyChar() == '\u001b')
		{
			owner.onCommand("Cancel");
		}
	}

}
