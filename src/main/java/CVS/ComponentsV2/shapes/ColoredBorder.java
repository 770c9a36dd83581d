package CVS.ComponentsV2.shapes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Solid border of a given color and thickness on the chosen sides. The sides are a bit mask:
 * TOP (1), LEFT (2), BOTTOM (4) and RIGHT (8); 15 draws all four.
 */
public class ColoredBorder extends AbstractBorder {

	public static final byte TOP = 1;
	public static final byte LEFT = 2;
	public static final byte BOTTOM = 4;
	public static final byte RIGHT = 8;

	private final Color color;
	private final int thickness;
	private final byte sides;

	public ColoredBorder(Color color, int thickness, byte sides) {
		this.color = color;
		this.thickness = thickness;
		this.sides = sides;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color old = g.getColor();
		g.setColor(color);
		if ((sides & TOP) != 0) {
			g.fillRect(x, y, width, thickness);
		}
		if ((sides & LEFT) != 0) {
			g.fillRect(x, y, thickness, height);
		}
		if ((sides & BOTTOM) != 0) {
			g.fillRect(x, y + height - thickness, width, thickness);
		}
		if ((sides & RIGHT) != 0) {
			g.fillRect(x + width - thickness, y, thickness, height);
		}
		g.setColor(old);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.top = (sides & TOP) != 0 ? thickness : 0;
		insets.left = (sides & LEFT) != 0 ? thickness : 0;
		insets.bottom = (sides & BOTTOM) != 0 ? thickness : 0;
		insets.right = (sides & RIGHT) != 0 ? thickness : 0;
		return insets;
	}
}
