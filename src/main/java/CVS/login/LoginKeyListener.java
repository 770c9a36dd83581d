package CVS.login;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Key listener of the login window's controls: Enter logs in.
 */
class LoginKeyListener extends KeyAdapter {
	final LoginFrame3 frame;

	LoginKeyListener (final LoginFrame3 frame) {
		Objects.requireNonNull (frame);
		this.frame = frame;
	}

	@Override
	public void keyPressed (final KeyEvent e) {
		if (e.getKeyCode () == KeyEvent.VK_ENTER) {
			e.consume ();
			frame.performAction ("Login");
		}
	}
}
