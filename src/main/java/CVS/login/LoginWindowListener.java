package CVS.login;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

/**
 * Window listener of the login window: the keyboard shortcuts are bound while the window is
 * active, the first field gets the focus when it opens, and closing it exits.
 */
class LoginWindowListener extends WindowAdapter {
	final LoginFrame3 frame;

	LoginWindowListener (final LoginFrame3 frame) {
		Objects.requireNonNull (frame);
		this.frame = frame;
	}

	@Override
	public void windowOpened (final WindowEvent e) {
		frame.focusField ();
	}

	@Override
	public void windowActivated (final WindowEvent e) {
		frame.registerKeyActions ();
	}

	@Override
	public void windowDeactivated (final WindowEvent e) {
		frame.unregisterKeyActions ();
	}

	@Override
	public void windowClosing (final WindowEvent e) {
		frame.performAction ("Exit");
	}
}
