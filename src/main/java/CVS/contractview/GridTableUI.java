/*
 * Table UI that paints CustomTable rows itself so span rows can cover the full width. paint works
 * out the row and column range touched by the clip, then drawGridLines draws the grid before
 * paintRows stamps each cell's renderer over it. Span rows are painted once, using column 0's
 * renderer, across the table. Other rows are painted cell by cell, skipping any column being
 * dragged. The last column's right edge is drawn in the view background colour, and row 0's top
 * line depends on the table's GridStyle.
 */
package CVS.contractview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import CVS.util.ErrorReporter;

@SuppressWarnings("serial")
class GridTableUI extends BasicTableUI {
	final CustomTable owner;

	GridTableUI(CustomTable owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		Rectangle clipBounds = g.getClipBounds();
		Rectangle bounds = table.getBounds();

		// Bounds are moved to the origin so they can be compared with the clip, which is in the
		// table's own coordinates.
		bounds.y = 0;
		bounds.x = 0;

		if (table.getRowCount() <= 0 || table.getColumnCount() <= 0 || !bounds.intersects(clipBounds)) {
			return;
		}

		boolean ltr = table.getComponentOrientation().isLeftToRight();
		Point upperLeft = clipBounds.getLocation();
		Point lowerRight = new Point(clipBounds.x + clipBounds.width - 1, clipBounds.y + clipBounds.height - 1);

		// rowAtPoint returns -1 beyond either end, so missing ends are clamped; for example, a
		// clip reaching below the last of 10 rows gives rMax 9.
		int rMin = table.rowAtPoint(upperLeft);
		int rMax = table.rowAtPoint(lowerRight);

		if (rMin == -1) {
			rMin = 0;
		}
		if (rMax == -1) {
			rMax = table.getRowCount() - 1;
		}
		// In right-to-left orientation the upper-left clip corner lies in the highest column, so
		// the two corners swap roles.
		int cMin = table.columnAtPoint(ltr ? upperLeft : lowerRight);
		int cMax = table.columnAtPoint(ltr ? lowerRight : upperLeft);
		if (cMin == -1) {
			cMin = 0;
		}
		if (cMax == -1) {
			cMax = table.getColumnCount() - 1;
		}

		// The grid is drawn first and the cells second, so cell painting lands on top of any line
		// it overlaps.
		drawGridLines(g, rMin, rMax, cMin, cMax);
		paintRows(g, rMin, rMax, cMin, cMax);
	}

	private void paintRows(Graphics g, int rMin, int rMax, int cMin, int cMax) {
		JTableHeader header = table.getTableHeader();
		TableColumn draggedColumn = (header == null) ? null : header.getDraggedColumn();

		TableColumnModel cm = table.getColumnModel();
		int columnMargin = cm.getColumnMargin();

		Rectangle cellRect;
		TableColumn aColumn;
		int columnWidth;
		for (int row = rMin; row <= rMax; row++) {
			// cellRect starts at cMin and advances by the full column width each step, while its
			// own width leaves out the column margin.
			cellRect = table.getCellRect(row, cMin, false);
			if (((CustomTable) table).isSpanRow(row)) {
				cellRect.x = 0;
				// A span row is one cell from x 0 across the table width less one margin, rendered
				// as column 0.
				cellRect.width = table.getWidth() - columnMargin;
				paintCell(g, cellRect, row, 0);
			} else {
				for (int column = cMin; column <= cMax; column++) {
					aColumn = cm.getColumn(column);
					columnWidth = aColumn.getWidth();
					cellRect.width = columnWidth - columnMargin;

					// A dragged column is not painted, but x still advances past it so later
					// columns stay in place.
					if (aColumn != draggedColumn) {
						paintCell(g, cellRect, row, column);
					}
					cellRect.x += columnWidth;
				}
			}
		}

		// Remove any renderers that may be left in the rendererPane.
		rendererPane.removeAll();
	}

	private void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
		TableCellRenderer renderer = table.getCellRenderer(row, column);
		// prepareRenderer configures the renderer component for this row and column before it is
		// stamped into cellRect.
		Component component = table.prepareRenderer(renderer, row, column);
		rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
	}

	private void drawGridLines(Graphics g, int rMin, int rMax, int cMin, int cMax) {
		try {
			TableColumnModel cm = table.getColumnModel();
			int columnMargin = cm.getColumnMargin();

			Color gridColor = table.getGridColor();
			Color bgColor = owner.theme.getColor(ThemeColor.VIEW_BG);

			g.setColor(gridColor);

			Rectangle cellRect;
			int columnWidth;
			int x, y, w, h;

			// Taken from the column model, not the clip range, so only the table's true last
			// column gets the background-coloured edge.
			int lastColumnIdx = cm.getColumnCount() - 1;
			for (int row = rMin; row <= rMax; row++) {
				cellRect = table.getCellRect(row, cMin, false);
				if (((CustomTable) table).isSpanRow(row)) {
					cellRect.x = 0;
					cellRect.width = table.getWidth() - columnMargin;
					x = (int) cellRect.getX();
					y = (int) cellRect.getY();
					w = (int) cellRect.getWidth();
					h = (int) cellRect.getHeight();
	
					// Span rows get a bottom line across their width; row 0 also gets a top line
					// whatever the GridStyle.
					g.drawLine(x, y + h, x + w, y + h);
					
					if (row == 0) {						
						g.drawLine(x, y, x + w, y);
	
						// Right edge is drawn in the view background color
						g.setColor(bgColor);
						g.drawLine(x + w, y, x + w, y + h);
	
						g.setColor(gridColor);
					}
				} else {
					for (int column = cMin; column <= cMax; column++) {
						columnWidth = cm.getColumn(column).getWidth();
						cellRect.width = columnWidth - columnMargin;
	
						x = (int) cellRect.getX();
						y = (int) cellRect.getY();
						w = (int) cellRect.getWidth();
						h = (int) cellRect.getHeight();
	
						g.drawLine(x, y + h, x + w, y + h);
	
						// Interior columns get a grid-coloured right edge at x+w, just outside the
						// painted cell. The last column's edge is drawn in the background colour,
						// and the grid colour is restored for later lines.
						if (column < lastColumnIdx) {
							g.drawLine(x + w, y, x + w, y + h);
						} else if (column == lastColumnIdx) {
							// Right edge is drawn in the view background color
							g.setColor(bgColor);
							g.drawLine(x + w, y, x + w, y + h);
	
							g.setColor(gridColor);
						}
	
						// In EXTERNAL style, row 0 gets no top line.
						if (row == 0 && ((CustomTable) table).getRowStyle() != GridStyle.EXTERNAL) {
							g.drawLine(x, y, x + w, y);
						}
	
						cellRect.x += columnWidth;
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException ignored) {
		} catch (Throwable t) {
			// Other failures are reported against this class, while index-out-of-bounds errors are
			// dropped without a report; in both cases paint goes on to paintRows.
			ErrorReporter.report(t, getClass());
		}
	}
}
