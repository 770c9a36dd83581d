package CVS.login;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.tabs.CommandListener;
import CVS.tabs.KeyedActionListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Hands the commands of the login window's buttons and key bindings to the frame. Enter in a text
 * field (an ActionEvent) logs in.
 */
class LoginButtonListener implements StringActionListener, KeyedActionListener, CommandListener, ActionListener {
	final LoginFrame3 frame;

	LoginButtonListener (final LoginFrame3 frame) {
		Objects.requireNonNull (frame);
		this.frame = frame;
	}

	@Override
	public void actionPerformed (final String command) {
		frame.performAction (command);
	}

	@Override
	public void handle (final Object command) {
		frame.performAction (String.valueOf (command));
	}

	@Override
	public void actionPerformed (final ActionEvent e) {
		frame.performAction ("Login");
	}
}
