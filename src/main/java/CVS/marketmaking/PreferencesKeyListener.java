/*
 * Turns key presses in the preferences panel into dialog commands: Enter runs Apply, and the
 * Escape character (27) runs Cancel; other keys do nothing.
 */
package CVS.marketmaking;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

class PreferencesKeyListener extends KeyListenerAdapter
{
	final PreferencesDialog dialog;
	PreferencesKeyListener(PreferencesDialog dialog)
	{
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	public void handlePressed(KeyEvent e)
	{
		char keychar = e.getKeyChar();
		if (keychar == '\n')
			dialog.onCommand("Apply");
		else if (keychar == 27)
			dialog.onCommand("Cancel");

	}


}
