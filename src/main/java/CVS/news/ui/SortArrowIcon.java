/*
 * Paints a 5x5 triangle one shade darker than the host component's background. Direction 2 draws a
 * flat top with the point down; direction 1 draws a flat bottom with the point up; any other value
 * draws nothing.
 */
package CVS.news.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
* Arrow Icon
*/
public class SortArrowIcon implements Icon {
	protected int direction;
	protected int width = 5;
	protected int height = 5;

	/**
	 * @param direction -
	 */
	public SortArrowIcon(int direction) {
		this.direction = direction;
	}

	/**
	 * @see Icon#getIconWidth()
	 */
	@Override
	public int getIconWidth() {
		return width;
	}

	/**
	 * @see Icon#getIconHeight()
	 */
	@Override
	public int getIconHeight() {
		return height;
	}

	/**
	 * @see Icon#paintIcon(Component, java.awt.Graphics, int, int)
	 */
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Color bg = c.getBackground();
		Color light = bg.darker();

		int w = width;
		int h = height;
		// m=2 is the centre column, so lines fall at x to x+4.
		int m = w / 2;

		g.setColor(light);
		if (direction == 2) {
			for (int i = 0; i <= m; i++) {
				// At i=0 the centre line runs the full height; at i=2 the outer lines run from y+3
				// up to y.
				g.drawLine(x + m - i, y + h - i, x + m - i, y);
				g.drawLine(x + m + i, y + h - i, x + m + i, y);
			}
		}
		if (direction == 1) {
			for (int i = 0; i <= m; i++) {
				g.drawLine(x + m - i, y + i, x + m - i, y + h);
				g.drawLine(x + m + i, y + i, x + m + i, y + h);
			}
		}
	}
}
