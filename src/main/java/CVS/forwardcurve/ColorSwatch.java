/*
 * Paints a fixed 10 by 10 pixel swatch showing one color as a filled circle with a black outline,
 * tied to the curve row that owns it.
 */
package CVS.forwardcurve;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.JPanel;

class ColorSwatch extends JPanel {
	private Color swatchColor;
	final CurveRow owner;

	// Initialize the control
	ColorSwatch(CurveRow owner, Color color) {
		super();
		this.owner = Objects.requireNonNull(owner);
		swatchColor = color;
		Dimension itemSize = new Dimension(10, 10);
		setMinimumSize(itemSize);
		setMaximumSize(itemSize);
		setPreferredSize(itemSize);
	}

	// Paint the color value on the small button
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(swatchColor);
		// Width and height minus one keep the outline's right and bottom edges inside the
		// component.
		g.fillOval(0, 0, getWidth() - 1, getHeight() - 1);
		g.setColor(Color.BLACK);
		g.drawOval(0, 0, getWidth() - 1, getHeight() - 1);
	}
}
