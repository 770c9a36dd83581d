/*
 * Menu item look that paints the background with the color fixed at construction, whatever color
 * the caller passes in.
 */
package CVS.G.condition.ui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JMenuItem;
import javax.swing.plaf.basic.BasicMenuItemUI;

class ColoredMenuItemUI extends BasicMenuItemUI {
	Color background;

	ColoredMenuItemUI(Color back) {
		background = back;
	}

	public void paintBackground(Graphics g, JMenuItem menuItem, Color bgcolor) {
		super.paintBackground(g, menuItem, background);
	}
}
