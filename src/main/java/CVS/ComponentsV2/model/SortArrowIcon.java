/*
 * Draws one column's sort marker as a 12 by 12 icon of one to three stacked triangles, one per
 * sort level, in the component's foreground color. Ascending arrows point up and widen downward;
 * descending arrows point down and narrow downward.
 */
package CVS.ComponentsV2.model;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;

//--------------------------------------------------------------------------------------------
class SortArrowIcon implements Icon
//--------------------------------------------------------------------------------------------
{
	protected SortOrder3 sortOrder;
	protected int level;
	protected Color color;

	/**
	 * FIRST, SECOND and THIRD map to levels 0, 1 and 2; any other slot, null included, keeps level
	 * 0.
	 */
	public SortArrowIcon(HeaderRenderer outer, SortOrder3 sortOrder, ColumnSlot slot)
	{
		level = 0;
		this.sortOrder = sortOrder;

		if (slot == ColumnSlot.FIRST) {
			level = 0;
		}
		if (slot == ColumnSlot.SECOND) {
			level = 1;
		}
		if (slot == ColumnSlot.THIRD) {
			level = 2;
		}
	}

	@Override
	public int getIconWidth()
	{
		return 12;

	}

	@Override
	public int getIconHeight()
	{
		return 12;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		this.color = c.getForeground();
		// d is the top offset that centres the stack: level 0 gives 5, level 1 gives 3 and level 2
		// gives 1. With level 2, the three arrows start at y+1, y+5 and y+9.
		int d = 1;
		if (this.level == 0) {
			d += 4;
		}
		if (this.level == 1) {
			d += 2;
		}

		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Polygon p;
		if (this.sortOrder == SortOrder3.ASCENDING) {
			// Widths grow by 2 per arrow from a start set by the level: level 2 draws 7, 9, 11,
			// level 1 draws 9, 11, and level 0 draws one arrow of 11.
			int width = 11;
			if (this.level == 2) {
				width = 7;
			}
			if (this.level == 1) {
				width = 9;
			}
			for (int i = 0; i <= this.level; i++) {
				switch (i) {
					case 0:
						p = ascendingArrow(x, y + 0 * 4 + d, width);
						g2.setColor(color);
						g2.fillPolygon(p);
						break;
					case 1:
						p = ascendingArrow(x, y + 1 * 4 + d, width);
						g2.setColor(color);
						g2.fillPolygon(p);
						break;

					case 2:
						p = ascendingArrow(x, y + 2 * 4 + d, width);
						g2.setColor(color);
						g2.fillPolygon(p);
						break;
				}
				width = width + 2;
			}
		}

		if (this.sortOrder == SortOrder3.DESCENDING) {
			// Descending widths are fixed by index as 11, 9, 7, so the widest arrow is on top.
			for (int i = 0; i <= this.level; i++) {
				switch (i) {
					case 0:
						p = descendingArrow(x, y + 0 * 4 + d, 11);
						g2.setColor(color);
						g2.fillPolygon(p);
						break;
					case 1:
						p = descendingArrow(x, y + 1 * 4 + d, 9);
						g2.setColor(color);
						g2.fillPolygon(p);
						break;

					case 2:
						p = descendingArrow(x, y + 2 * 4 + d, 7);
						g2.setColor(color);
						g2.fillPolygon(p);
						break;

				}
			}
		}
	}

	//------------------------------------------------------------
	public Polygon ascendingArrow(int x, int y, int width)
	//------------------------------------------------------------
	{
		// The indent centres narrower arrows in the 11-pixel span, so width 7 runs from x+2 to
		// x+9. The base sits width/4 + 2 below the apex, so width 11 gives a triangle 4 pixels
		// high.
		int indent = 0;

		if (width == 7) {
			indent = 2;
		} else if (width == 9) {
			indent = 1;
		}
		int x2 = x + indent;


		Polygon arrow = new Polygon();
		arrow.addPoint(x2, y + width / 4 + 2);
		arrow.addPoint(x2 + width, y + width / 4 + 2);
		arrow.addPoint(x2 + width / 2, y);
		return arrow;
	}

	//-------------------------------------------------------------
	public Polygon descendingArrow(int x, int y, int width)
	//-------------------------------------------------------------
	{
		// Mirrors ascendingArrow: the base lies on the top edge y and the apex points down.
		int indent = 0;

		if (width == 7) {
			indent = 2;
		} else if (width == 9) {
			indent = 1;
		}
		int x2 = x + indent;

		Polygon arrow = new Polygon();
		arrow.addPoint(x2, y);
		arrow.addPoint(x2 + width, y);
		arrow.addPoint(x2 + width / 2, y + width / 4 + 2);
		return arrow;
	}
}
