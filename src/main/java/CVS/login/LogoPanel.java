/*
 * Paints the login frame's logo area: it clears the area, fills it with the frame's lastLineColor
 * when that is set, and then draws the frame's background image at the top.
 */
package CVS.login;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Objects;

import javax.swing.JPanel;

import CVS.util.ErrorReporter;

class LogoPanel extends JPanel {
    final LoginFrame2 owner;

	LogoPanel (final LoginFrame2 owner) {
		super ();
		Objects.requireNonNull (owner);
		this.owner = owner;
		return;
	}
	
	@Override
	public void paintComponent (final Graphics g) {
		// Clearing and filling use the size of the frame's content pane preferred size, not this
		// panel's own size.
		g.clearRect (0, 0, owner.contentPane.getPreferredSize ().width, owner.contentPane.getPreferredSize ().height);
		if (owner.lastLineColor != null) {
			final Color c = g.getColor ();
			g.setColor (owner.lastLineColor);
			g.fillRect (0, 0, owner.contentPane.getPreferredSize ().width, owner.contentPane.getPreferredSize ().height);
			g.setColor (c);
		}
		paintLogo (g);
		return;
	}
	
	private void paintLogo (final Graphics g) {
		Image i;
		
		try {
			if (owner.backgroundIcon != null) {
				i = owner.backgroundIcon.getImage ();
				int x = 0;
				final int y = 0;
				final int panelWidth = owner.contentPane.getWidth ();
				final int logoWidth = i.getWidth (null);
				// The image is centered horizontally only when the content pane is wider than it:
				// a 500-pixel pane and a 300-pixel image give x = 100; otherwise x stays 0.
				if ((panelWidth > logoWidth) && (logoWidth > 0))
					x = (panelWidth - logoWidth) / 2;
				g.drawImage (i, x, y, this);
			}
		} catch (final Throwable t) {
			ErrorReporter.report (t, getClass (), "Login v5 - paint logo");
		}
		return;
	}
}
