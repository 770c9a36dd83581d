package CVS.login;

import java.awt.Graphics;
import java.util.Objects;

import javax.swing.JPanel;

/**
 * Content panel of the v1 login window: the frame paints its logo on it.
 */
class LoginLogoPanel extends JPanel {
	final LoginFrame4 owner;

	LoginLogoPanel (final LoginFrame4 owner) {
		super ();
		Objects.requireNonNull (owner);
		this.owner = owner;
	}

	@Override
	public void paintComponent (final Graphics g) {
		owner.paintLogo (g);
	}
}
