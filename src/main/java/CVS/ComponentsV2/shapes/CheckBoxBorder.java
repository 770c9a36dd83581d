package CVS.ComponentsV2.shapes;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Etched group border whose title is a check box. The check box is painted by the border, not
 * added as a child, so the owner hit-tests clicks against the check box's bounds, which the border
 * keeps at the title position.
 */
public class CheckBoxBorder implements Border {

	private static final int TITLE_OFFSET = 5;

	private final JComponent checkBox;
	private final Border frame = BorderFactory.createEtchedBorder();

	public CheckBoxBorder(JComponent checkBox) {
		this.checkBox = checkBox;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Dimension size = checkBox.getPreferredSize();
		Rectangle title = new Rectangle(x + TITLE_OFFSET, y, size.width, size.height);
		// The frame runs through the middle of the title, which is painted over it.
		int frameTop = y + size.height / 2;
		frame.paintBorder(c, g, x, frameTop, width, height - (frameTop - y));
		checkBox.setBounds(title);
		if (c instanceof Container) {
			SwingUtilities.paintComponent(g, checkBox, (Container) c, title);
		}
	}

	@Override
	public Insets getBorderInsets(Component c) {
		Insets insets = frame.getBorderInsets(c);
		Dimension size = checkBox.getPreferredSize();
		return new Insets(Math.max(insets.top, size.height) + 2, insets.left + 2, insets.bottom + 2, insets.right + 2);
	}

	@Override
	public boolean isBorderOpaque() {
		return false;
	}
}
