package CVS.contract.lookup;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * A printed page, containing two columns and taking the specified width,
 * height.
 */
class PrintSheet {

	// The left column.
	private ColumnSection leftColumn;

	// The right column.
	private ColumnSection rightColumn;

	// The owner object
	final SymbolPrintable owner;

	/**
	 * Class contructor.
	 * 
	 * @param owner
	 *            The owner object.
	 * @param height
	 *            The available height for rows in this sheet.
	 * @param width
	 *            The available width for the left and right columns.
	 * @param graphics
	 *            The Graphics context of this sheet.
	 */
	public PrintSheet(SymbolPrintable owner, int height, int width,
			Graphics graphics) {

		// Setup instance reference
		this.owner = owner;

		// Add the two columns
		this.leftColumn = new ColumnSection(this, height, width / 2 - 1,
				new Point(0, 0), graphics);
		// The right column starts at half width plus 2; e.g. width 500 puts the divider at 250 and
		// the right column at 252.
		this.rightColumn = new ColumnSection(this, height, width / 2 - 1,
				new Point(width / 2 + 2, 0), graphics);
	}

	/**
	 * Frees resources used by this object.
	 */
	public void clear() {
		leftColumn.clear();
		rightColumn.clear();
	}

	/**
	 * Add a row to the page.
	 * 
	 * @param row
	 *            The row to add.
	 */
	public void add(PrintRow row) {
		// Fills the left column first. A row that fits neither column is not added.
		if (leftColumn.canFit(row)) {
			leftColumn.add(row);
		} else if (rightColumn.canFit(row)) {
			rightColumn.add(row);
		}
	}

	/**
	 * Add a row to the page, preceded by a separator if the column is not
	 * empty.
	 * 
	 * @param row
	 *            The row to add.
	 */
	public void addWithSeparator(PrintRow row) {
		if (leftColumn.canFit(row)) {
			leftColumn.addWithSeparator(row);
		} else if (rightColumn.canFit(row)) {
			rightColumn.addWithSeparator(row);
		}
	}

	/**
	 * @param row
	 * @return a boolean value determining whether the specified row can fit in
	 *         the right column of this PrintSheet object.
	 */
	public boolean canFit(PrintRow row) {
		// Only the right column is checked, because the left fills first. Once the right column is
		// full, the sheet counts as full.
		return this.rightColumn.canFit(row);
	}

	/**
	 * Paints the sheet.
	 * 
	 * @param graphics
	 *            The graphics context to which we will paint this layout
	 * @param width
	 *            The available width, should be same as used in the
	 *            constructor.
	 * @param height
	 *            The available height, should be same as used in the
	 *            constructor.
	 */
	public void paintSheet(Graphics graphics, int width, int height) {
		graphics.setColor(Color.LIGHT_GRAY);
		// Light-gray divider at mid-width, from y 1 to height - 1. The color is reset to black
		// before the rows paint.
		graphics.drawLine(width / 2, 1, width / 2, height - 1);
		graphics.setColor(Color.BLACK);
		leftColumn.paint(graphics);
		rightColumn.paint(graphics);
	}
}
