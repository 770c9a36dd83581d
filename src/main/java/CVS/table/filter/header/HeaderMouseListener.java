/*
 * Mouse handler on the sort header renderer that tracks hover and press state and forwards some
 * clicks. Moves and releases set the renderer's active column, and moves also set whether the
 * filter area is highlighted. A press inside the filter area marks the filter column until
 * release, and leaving the header clears the active column. A click is forwarded to the handler
 * only when its header names a filterable column and it lands more than 5 pixels inside both
 * edges. Every handler except press repaints the table.
 */
package CVS.table.filter.header;

import CVS.filter.header.ColumnClickListener;
import ui.table.header.ColumnHeaderTable;
import ui.sortheader.SortHeaderRenderer;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumn;

class HeaderMouseListener extends MouseAdapter {

	private final ColumnHeaderTable table;
	private final SortHeaderRenderer headerRenderer;
	private ColumnClickListener handler;

	HeaderMouseListener(ColumnHeaderTable table, SortHeaderRenderer headerRenderer) {
		this.table = table;
		this.headerRenderer = headerRenderer;
	}

	@Override
	public void mousePressed(MouseEvent event) {
		int column = table.columnAtPoint(event.getPoint());
		Rectangle rect = table.getHeaderRect(column);
		// Presses outside the filter area do not mark a column.
		if (!headerRenderer.hitsFilter(rect, event)) {
			return;
		}
		selectColumn(column);
	}

	private void selectColumn(int column) {
		headerRenderer.setFilterColumn(column);
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		int column = table.columnAtPoint(event.getPoint());
		setHoverColumn(column);
		// The pressed mark is cleared on every release, wherever the pointer is.
		selectColumn(-1);
		table.repaint();
	}

	private void setHoverColumn(int column) {
		headerRenderer.setActiveColumn(column);
	}

	@Override
	public void mouseMoved(MouseEvent event) {
		int column = table.columnAtPoint(event.getPoint());
		setHoverColumn(column);
		Rectangle r = table.getHeaderRect(column).getBounds();
		// The highlight is on only while the pointer is inside the filter area of the column under
		// it.
		headerRenderer.setHighlighted(headerRenderer.hitsFilter(r, event));
		table.repaint();
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		Point point = event.getPoint();
		int column = table.columnAtPoint(point);
		// Clicks outside every column, or on a header whose value is null or not filterable, are
		// dropped.
		if (column < 0 || !hasFilterText(column)) {
			return;
		}

		Rectangle headerRect = table.getHeaderRect(column);
		Point location = headerRect.getLocation();
		// stop is the column's right edge; for a column at x=100 with width 80, stop is 180, so a
		// click at 150 is forwarded while clicks at 105 or 175 are not, because both tests are
		// strict.
		int stop = (int) (location.getX() + headerRect.getWidth());

		int clickX = event.getX();

		// only clicks at least 5 pixels inside the column edges are forwarded
		if (clickX < (stop - 5) && clickX > (location.getX() + 5)) {
			setHoverColumn(column);
			forwardClick(column, event);
			table.repaint();
		}
		// Repaints whether or not the click was forwarded.
		table.repaint();
	}

	@Override
	public void mouseExited(MouseEvent event) {
		setHoverColumn(-1);
		table.repaint();
	}

	/**
	 * setHandler must have been called before a qualifying click; the controller does this in its
	 * constructor.
	 */
	private void forwardClick(int column, MouseEvent event) {
		handler.handleClick(column, event);
	}

	public void setHandler(ColumnClickListener pan) {
		handler = pan;
	}

	/**
	 * The header value's text is used as the key for the filterable check.
	 */
	private boolean hasFilterText(int column) {
		TableColumn col = table.getColumnModel().getColumn(column);
		Object o = col.getHeaderValue();
		if (o == null) {
			return false;
		}
		return table.isColumnFilterable(o.toString());
	}
}
