/*
 * Paints the unselected radio icon: a white filled circle with an outline in the icon's colour,
 * centred in the component.
 */
package CVS.ComponentsV2.icons;

import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

class DotIcon extends AbstractDotIcon {
	private static final Color DARK_COLOR = new Color(107, 107, 107);

	DotIcon() {
		this(DARK_COLOR);
	}

	DotIcon(Color color) {
		super(color);
	}

	@Override
	int computeSize() {
		// The side length is SwingUtils2.linearScale of the font size with bounds 12.0 and 30.0,
		// truncated to int, plus 2.
		return (int) SwingUtils2.linearScale(12.0, 30.0, size) + 2;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Saves the caller's colour so it can be restored at the end; the antialiasing hint is
		// reset to its default, not to its earlier value.
		Color pencil = g.getColor();
		Graphics2D g2 = (Graphics2D) g;

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setColor(Color.WHITE);
		// Centring uses the component's size, so the x and y passed in are ignored; a component
		// smaller than iconSize gives negative offsets.
		int offsetX = (c.getWidth() - iconSize) / 2;
		int offsetY = (c.getHeight() - iconSize) / 2;
		g2.fillOval(offsetX, offsetY, iconSize, iconSize);

		g2.setColor(color);
		g2.drawOval(offsetX, offsetY, iconSize, iconSize);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

		g.setColor(pencil);
	}
}
