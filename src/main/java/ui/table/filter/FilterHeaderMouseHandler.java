package ui.table.filter;

import CVS.LifecycleObject;
import CVS.filter.header.ColumnClickListener;
import ui.table.header.ColumnHeaderTable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A mouse listener for FilterHeader handing clicks and mouse movement
 * events.
 */
public class FilterHeaderMouseHandler extends LifecycleObject implements
		MouseListener, MouseMotionListener {
	private final ColumnHeaderTable table;
	private final FilterHeaderRenderer renderer;
	private ColumnClickListener listener;

	FilterHeaderMouseHandler(final ColumnHeaderTable aTable,
			final FilterHeaderRenderer aRenderer) {
		table = aTable;
		renderer = aRenderer;
	}

	/**
	 * mouseClicked.	
	 * @param event MouseEvent
	 */
	@Override
	public void mouseClicked(final MouseEvent event) {
		final int column = table.columnAtPoint(event.getPoint());
		if (isFilterable(column)) {
			final Rectangle headerRect = table.getHeaderRect(column);

			final Point location = headerRect.getLocation();
			// Right edge of the column, e.g. a header at x 100 with width 80 ends at 180.
			final int right = (int) (location.getX() + headerRect.getWidth());
			// With that header, only x from 106 to 174 is forwarded; clicks within 5 pixels of an
			// edge just repaint.
			final int x = event.getX();

			// only clicks away from the column edges are forwarded
			if ((x < right - 5) && (x > location.getX() + 5)) {
				// The highlight is set before forwarding so the repaint shows the clicked column.
				setHighlightColumn(column);
				forwardClick(column, event);
				table.repaint();
			}
			table.repaint();
		}

	}

	/**
	 * mousePressed.
	 *
	 * @param e a MouseEvent object.
	 */
	@Override
	public void mousePressed(final MouseEvent e) {
		// do nothing
	}

	/**
	 * mouseReleased.
	 *
	 * @param e MouseEvent
	 * @see java.awt.event.MouseListener#mouseReleased(MouseEvent)
	 */
	@Override
	public void mouseReleased(final MouseEvent e) {
		// Re-highlights the column under the pointer once the button is released.
		setHighlightColumn(table.columnAtPoint(e.getPoint()));
		table.repaint();
	}

	private void setHighlightColumn(final int col) {
		renderer.setSelectedColumn(col);

	}

	/**
	 * mouseEntered.
	 *
	 * @param e MouseEvent
	 * @see java.awt.event.MouseListener#mouseEntered(MouseEvent)
	 */
	@Override
	public void mouseEntered(final MouseEvent e) {
		// do nothing
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
		// do nothing
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
		setHighlightColumn(table.columnAtPoint(e.getPoint()));
		table.repaint();
	}

	@Override
	public void mouseExited(final MouseEvent e) {
		// -1 clears the highlight, since no column index equals it.
		setHighlightColumn(-1);
		table.repaint();
	}

	private void forwardClick(final int index, final MouseEvent event) {
		// Goes to the listener given to setListener; FilterHeader registers itself right after
		// creating this handler.
		listener.handleClick(index, event);
	}

	public void setListener(final ColumnClickListener aListener) {
		listener = aListener;
	}

	/**
	 * isFilterable.
	 *
	 * @param col int
	 * @return boolean
	 */
	private boolean isFilterable(final int col) {
		// A null header value makes the column not filterable; otherwise the header text decides.
		Object header = table.getColumnModel().getColumn(col).getHeaderValue();
		if (header == null) {
			return false;
		}

		String name = header.toString();
		return table.isColumnFilterable(name);
	}
}
