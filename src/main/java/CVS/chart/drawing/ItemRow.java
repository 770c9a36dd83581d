package CVS.chart.drawing;

import CVS.chart.InteractionMode;
import CVS.charts.primitives.ChartModule;

import java.awt.Graphics;
import java.util.Vector;

/**
 * Single line of callout items laid out left to right on a shared baseline.
 */
public class ItemRow {

	private int y;
	private int x;
	private RowExtent extent = new RowExtent(this);

	// Contents
	private Vector items = new Vector(1);

	/**
	 * Appends the specified element to the end of this row
	 * @param item A ChartModule
	 */
	public void addItem(ChartModule item) {
		items.addElement(item);
	}

	/**
	 * Returns a number of items in this row
	 * @return An integer value
	 */
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Returns a row width
	 * @return An int value
	 */
	public int getWidth() {
		return extent.width;
	}

	/**
	 * Returns a row ascent
	 * @return An int value
	 */
	public int getAscent() {
		return extent.ascent;
	}

	/**
	 * Returns a row descent
	 * @return An int value
	 */
	public int getDescent() {
		return extent.descent;
	}

	/**
	 * Calculate extents for all items in this row
	 * @param g A graphic context
	 */
	public void measure(Graphics g) {
		// Width is the sum of item widths; ascent and descent are the largest among the items. An
		// empty row measures 0 × 0.
		extent.width = 0;
		extent.ascent = 0;
		extent.descent = 0;
		for (int i = 0; i < items.size(); ++i) {
			ChartModule item = (ChartModule) items.elementAt(i);
			item.measure(g);
			extent.width += item.getWidth();
			if (extent.ascent < item.getAscent()) {
				extent.ascent = item.getAscent();
			}
			if (extent.descent < item.getDescent()) {
				extent.descent = item.getDescent();
			}
		}
	}

	/**
	 * Updates a row position
	 * @param x An int value
	 * @param y An int value
	 */
	public void setPosition(int x, int y) {
		// y is the baseline that every item is drawn on.
		this.x = x;
		this.y = y;
	}

	/**
	 * Draws all items in this row.
	 * Pay attention that the row y coordinates must be set before calling this method.
	 * @param g A graphic context
	 * @param mode A InteractionMode
	 */
	public void draw(Graphics g, InteractionMode mode) {
		// Each item starts where the previous item's width ends, so measure must have run first.
		int childX = x;
		for (int i = 0; i < items.size(); ++i) {
			ChartModule item = (ChartModule) items.elementAt(i);
			item.drawText(g, mode, childX, y);
			childX += item.getWidth();
		}
	}

} //End of class
