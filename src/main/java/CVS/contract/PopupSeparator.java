/*
 * Transparent panel that draws a dark gray horizontal line through its vertical middle, shown in
 * place of placeholder rows.
 */
package CVS.contract;

import java.awt.Color;
import java.awt.Graphics;

import CVS.ComponentsV2.ComponentPanel;

public class PopupSeparator extends ComponentPanel {
	final ItemsPopup popup;
	
	public PopupSeparator(ItemsPopup popup) {
		super();
		if (popup == null)
			throw new NullPointerException();
		this.popup = popup;
		setOpaque(false);
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.DARK_GRAY);
		// Shifting right by one halves the height; the line stops 3 pixels short of the right
		// edge.
		final int y = getHeight() >> 1;
		g.drawLine(0, y, getWidth() - 3, y);
	}
}
