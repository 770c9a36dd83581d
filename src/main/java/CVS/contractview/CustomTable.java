/*
 * Read-only sortable table with a hidden header that paints through GridTableUI and renders every
 * cell with one StripedCellRenderer unless a subclass overrides getCellRenderer. Span rows and
 * cell alignment are delegated to the AlignedTableModel it was built with. getCellRect widens
 * span-row cells to the full table width. Row height follows the theme's data font, is never below
 * 20 pixels, and has the theme's row inset added on top.
 */
package CVS.contractview;

import java.awt.Rectangle;

import javax.swing.table.TableCellRenderer;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.SortableTable;
import CVS.text.CellGrid;
import CVS.contract.Contract;

@SuppressWarnings("serial")
class CustomTable extends SortableTable implements CellGrid {
	private GridStyle rowStyle;
	private StripedCellRenderer cellRenderer;

	LookSettings theme;

	public CustomTable(AlignedTableModel model, LookSettings theme) {
		super(model);

		// Installs the custom painter; the empty updateUI override keeps look-and-feel updates
		// from replacing it.
		setUI(new GridTableUI(this));

		getTableHeader().setVisible(false);

		// theme must be set before the setRowHeight call below so the override adds the row inset;
		// while theme is still null the override skips the inset.
		this.theme = theme;

		int height = FallbackFont.getMetrics(theme.getFont(ThemeFont.TABLE_DATA)).getHeight();
		setRowHeight((height < 20 ? 20 : height));
		setGridColor(theme.getColor(ThemeColor.TABLE_GRID));

		cellRenderer = new StripedCellRenderer(theme, this);
		rowStyle = GridStyle.FIRST_ROW;
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}

		cellRenderer.dispose();

		super.dispose();
	}

	@Override
	public void updateUI() {
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public boolean isSpanRow(int row) {
		// The cast relies on the model being the AlignedTableModel passed to the constructor; a
		// model of any other type would make this throw.
		return ((AlignedTableModel) getModel()).isSpanRow(row);
	}

	public CellAlignment getCellAlignment(int row, int column) {
		return ((AlignedTableModel) getModel()).getCellAlignment(row, column);
	}

	@Override
	public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
		Rectangle cellRect = super.getCellRect(row, column, includeSpacing);
		// Span rows report one rectangle from x 0 across the whole table, whatever column is asked
		// for.
		if (isSpanRow(row)) {
			cellRect.x = 0;
			cellRect.width = getWidth();
		}

		return cellRect;
	}

	public GridStyle getRowStyle() {
		return rowStyle;
	}

	public void setRowStyle(GridStyle style) {
		rowStyle = style;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return cellRenderer;
	}

	public void refreshTheme() {
		setRowHeight(Math.max(FallbackFont.getMetrics(theme.getFont(ThemeFont.TABLE_DATA)).getHeight(), 20));
		setGridColor(theme.getColor(ThemeColor.TABLE_GRID));
	}

	@Override
	public void setRowHeight(int rowHeight) {
		if (theme != null) {
			// Example: a 16-pixel data font is raised to 20 by the callers, then an inset of 4
			// gives rows 24 pixels high.
			rowHeight += theme.getRowInsetsValue();
		}

		super.setRowHeight(rowHeight);
	}

	@Override
	public char getChar(int rowIndex, int columnIndex) {
		// CellGrid defaults: a blank character, no occupied cells and no contract; QuoteTable3
		// overrides the first two.
		return ' ';
	}

	@Override
	public boolean isOccupied(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	public Contract getCell(int row, int column) {
		return null;
	}
}
