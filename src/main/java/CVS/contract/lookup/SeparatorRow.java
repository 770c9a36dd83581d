package CVS.contract.lookup;

import java.awt.Graphics;

/**
 * A separator row; it paints nothing and only takes up space between the
 * group titles.
 */
class SeparatorRow extends PrintRow {

	/**
	 * Constructor for a separator row.
	 * 
	 * @param builder
	 *            The owner object.
	 * @param columnWidth
	 *            The width of the column that this separator is part of.
	 * @param graphics
	 *            The graphics context for the sheet.
	 */
	public SeparatorRow(SymbolPrintable builder, int columnWidth,
			Graphics graphics) {

		super(builder);

		// Set data
		this.columnWidth = columnWidth;
		this.rowType = RowType.Separator;
		// Fixed height of 3. ColumnSection.canFit adds the bold and plain font sizes on top of it
		// when checking space.
		this.height = SymbolPrintable.SEPARATOR_HEIGHT;

	}

	/**
	 * On this row we have nothing to paint, but it is used to provide an empty
	 * space.
	 * 
	 * @param graphics
	 *            The graphics context for this sheet.
	 */
	@Override
	public void paint(Graphics graphics) {
	}
}
