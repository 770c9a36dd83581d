/*
 * Paints the colour area of a ColorSwatch. When disabled, it dims the area with the swatch's
 * half-transparent gray and draws a small centered glyph in a colour that contrasts with the
 * swatch colour.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.ComponentPanel;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Objects;

class SwatchPanel extends ComponentPanel {
	final ColorSwatch owner;

	SwatchPanel(ColorSwatch owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// An enabled swatch shows only its background colour.
		if (isEnabled())
			return;
		Graphics2D g2 = (Graphics2D) g;
		Composite originalComposite = g2.getComposite();
		g2.setComposite(ColorSwatch.disabledComposite);
		g2.setColor(Color.GRAY);
		g2.fillRect(0, 0, getWidth(), getHeight());

		// The composite is restored first so that the glyph is drawn fully opaque.
		g2.setComposite(originalComposite);
		if (ColorUtil.isDark(owner.getColor())) {
			g2.setColor(Color.WHITE);
		} else {
			g2.setColor(Color.BLACK);
		}
		// The glyph is a 9x6 block under a one-pixel arch, 11 rows in all. Shifting y by 3 centers
		// it: at height 20, y is 10, the arch top is at 5 and the block fills rows 10 to 15.
		int x = (getWidth() - 9) >> 1;
		int y = (getHeight() - 6) >> 1;
		y += 3;
		g2.fillRect(x, y, 9, 6);
		g2.fillRect(x + 1, y - 1, 1, 1);
		g2.fillRect(x + 1, y - 2, 1, 1);
		g2.fillRect(x + 1, y - 3, 1, 1);
		g2.fillRect(x + 2, y - 4, 1, 1);
		g2.fillRect(x + 3, y - 5, 1, 1);
		g2.fillRect(x + 4, y - 5, 1, 1);
		g2.fillRect(x + 5, y - 5, 1, 1);
		g2.fillRect(x + 6, y - 4, 1, 1);
		g2.fillRect(x + 7, y - 3, 1, 1);
		g2.fillRect(x + 7, y - 2, 1, 1);
		g2.fillRect(x + 7, y - 1, 1, 1);
		// A 1x2 mark in the swatch colour sits inside the block and is then grayed like the area.
		g2.setColor(owner.getColor());
		x = (getWidth() - 2) >> 1;
		y += 2;
		g2.fillRect(x, y, 1, 2);
		g2.setComposite(ColorSwatch.disabledComposite);
		g2.setColor(Color.GRAY);
		g2.fillRect(x, y, 1, 2);

		g2.setComposite(originalComposite);
	}
}
