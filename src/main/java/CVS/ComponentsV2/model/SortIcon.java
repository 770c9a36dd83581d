/*
 * Paints small antialiased chevrons for a sort order: pointing down for ASCENDING, up for
 * DESCENDING, and nothing for any other order. The direction value sets how many chevrons are
 * stacked 4 pixels apart, and how far the stack is pushed down inside the 12 by 12 icon.
 */
package CVS.ComponentsV2.model;

import CVS.ComponentsV2.SortOrder3;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.util.Objects;

import javax.swing.Icon;

class SortIcon implements Icon {
	protected SortOrder3 order;
	protected int width;
	protected int height;
	protected int direction;
	protected Color fillColor;
	protected Color lineColor;
	/**
	 * The owner is only checked for null and is not kept.
	 */
	public SortIcon(SortModel owner, SortOrder3 order, int direction) {
		Objects.requireNonNull(owner);
		width = 12;
		height = 12;
		this.direction = 0;
		fillColor = new Color(209, 209, 209);
		lineColor = new Color(120, 120, 120);
		this.order = order;
		this.direction = direction;
	}
	public int getIconWidth() {
		return width;
	}
	public int getIconHeight() {
		return height;
	}
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Direction 0 draws one chevron at offset 4, spanning y+4 to y+8. Direction 1 draws two,
		// at offsets 2 and 6, spanning y+2 to y+10, so both stacks sit around the middle of the
		// icon. Other values keep offset 0 and draw direction+1 chevrons.
		int y_offset = 0;
		if (direction == 0) {
			y_offset = 4;
		}
		if (direction == 1) {
			y_offset = 2;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		if (order == SortOrder3.ASCENDING) {
			for (int i = 0; i <= direction; i++) {
				Polygon tmpPoly = ascendingArrow(x, (y + (i * 4) + y_offset));
				g2.setColor(fillColor);
				g2.fillPolygon(tmpPoly);
				g2.setColor(lineColor);
				g2.drawPolygon(tmpPoly);
			}
		}
		if (order == SortOrder3.DESCENDING) {
			for (int i = 0; i <= direction; i++) {
				Polygon tmpPoly = descendingArrow(x, (y + (i * 4) + y_offset));
				g2.setColor(fillColor);
				g2.fillPolygon(tmpPoly);
				g2.setColor(lineColor);
				g2.drawPolygon(tmpPoly);
			}
		}
	}
	/**
	 * Outline of a 12-wide, 4-tall chevron with its tip at (x+6, y+4) and a notch at (x+6, y+2) in
	 * its top edge.
	 */
	public Polygon ascendingArrow(int x, int y) {
		Polygon tmpPoly = new Polygon();
		tmpPoly.addPoint(x, y);
		tmpPoly.addPoint((x + 4), y);
		tmpPoly.addPoint((x + 6), (y + 2));
		tmpPoly.addPoint((x + 8), y);
		tmpPoly.addPoint((x + 12), y);
		tmpPoly.addPoint((x + 6), (y + 4));
		return tmpPoly;
	}
	/**
	 * Vertical mirror of ascendingArrow: the tip is at (x+6, y) and the notch at (x+6, y+2) in the
	 * bottom edge.
	 */
	public Polygon descendingArrow(int x, int y) {
		Polygon tmpPoly = new Polygon();
		tmpPoly.addPoint(x, (y + 4));
		tmpPoly.addPoint((x + 4), (y + 4));
		tmpPoly.addPoint((x + 6), (y + 2));
		tmpPoly.addPoint((x + 8), (y + 4));
		tmpPoly.addPoint((x + 12), (y + 4));
		tmpPoly.addPoint((x + 6), y);
		return tmpPoly;
	}
}
