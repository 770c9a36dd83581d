package CVS.orders.ordertable;

import CVS.quotes.monitor.QuoteTable;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;
import CVS.util.ColorUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * The SelectionOutlinePainter cell renderer is responsible for painting the outline around
 * the selection made in the table. For example, if the users makes a range selection then
 * the outline will be shown around the entire selection rather than around each of the individual
 * cells while still honoring the background and foreground colours for the selected cells.
 * 
 */
public class SelectionOutlinePainter extends PipTableCellRenderer {
	private final QuoteTable orderTable;
	
	public SelectionOutlinePainter(QuoteTable orderTable, CellGrid cellGrid) {
		super(cellGrid);
		this.orderTable = orderTable;
	}
		
	private int highlightRow = 0;
	private int highlightColumn = 0;
	private Color borderColor = Color.BLACK;

	/**
	 * Set the cell whose edges are checked against the bounds of the selection.
	 */
	public void setHighlightCell(int row, int column) {
		// Must be set to the cell being painted before paint, because the edges drawn depend on
		// it.
		highlightRow = row;
		highlightColumn = column;
	}
	
	public void setBorderColor(Color bg) {
		// A dark background gets a white outline and anything else gets black, to keep contrast.
		borderColor = ColorUtil.isDark(bg) ? Color.WHITE : Color.BLACK;
	}
	
	/**
	 * This paint method will render a border around the selected cells in the table.
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		
		// Needs at least one selected row and column; with an empty selection the [0] index
		// throws. The bounds come from the first and last entries.
		int[] orgColumns = orderTable.getSelectedColumns();
		int[] orgRows = orderTable.getSelectedRows();
		int columnCount = orgColumns.length - 1;
		int rowCount = orgRows.length - 1;
		int startRow = orgRows[0];
		int startColumn = orgColumns[0];
		int endRow = orgRows[rowCount];
		int endColumn = orgColumns[columnCount];
		// The 2-pixel stroke is centred on the path, so insetting by 1 keeps it inside the cell.
		// For example, a width of 80 draws from x = 1 to x = 79.
		int height = this.getHeight() - 2;
		int width = this.getWidth() - 2;
		int x = 1;
		int y = 1;

		GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		BasicStroke stroke = new BasicStroke(2.0F);
		Graphics2D g2 = (Graphics2D)g;

		path.reset();

		// Each edge is drawn only where this cell lies on that side of the selection, so
		// neighbouring cells join into one outline. A single selected cell gets all four edges.
		if (highlightRow == startRow) {
			path.moveTo(x, y);
			path.lineTo(x + width, y);
		}

		if (highlightColumn == endColumn) {
			path.moveTo(x + width, y);
			path.lineTo(x + width, y + height);
		}
		
		if (highlightRow == endRow) {
			path.moveTo(x + width, y + height);
			path.lineTo(x, y + height);
		}
		
		if (highlightColumn == startColumn) {
			path.moveTo(x, y + height);
			path.lineTo(x, y);
		}

		g2.setPaint(borderColor);
		g2.setStroke(stroke);
		g2.draw(path);
	}
}
