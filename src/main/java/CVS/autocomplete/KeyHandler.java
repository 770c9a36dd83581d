/*
 * Receiver for key-press and key-release events, as two separate callbacks.
 */
package CVS.autocomplete;

import java.awt.event.KeyEvent;

interface KeyHandler
{
	public void keyReleased(KeyEvent e);
	public void keyPressed(KeyEvent e);
}
