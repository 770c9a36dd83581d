package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * One cell of the swatch pop-up: a small square filled with its color, outlined in gray. A cell
 * without a color is left empty.
 */
class SwatchCell extends ComponentPanel {
	private final Color color;

	SwatchCell(Color color) {
		this.color = color;
		setOpaque(false);
		setSize2(new Dimension(14, 14));
	}

	public Color getColor() {
		return color;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (color == null)
			return;
		g.setColor(color);
		g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
		g.setColor(Color.GRAY);
		g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
	}
}
