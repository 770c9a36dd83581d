/*
 * Forwards key presses from the preferences panel to its command handler: Enter acts as the "Yes"
 * command and Escape (character 27) acts as "Cancel".
 */
package CVS.browser;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;

class BrowserKeyHandler extends KeyListenerAdapter
{
	final BrowserPreferencesPanel owner;

	BrowserKeyHandler(BrowserPreferencesPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void handlePressed(KeyEvent e)
	{
		if (e.getKeyChar() == '\n')
			owner.onCommand("Yes");
		else if (e.getKeyChar() == 27)
			owner.onCommand("Cancel");
	}
}
