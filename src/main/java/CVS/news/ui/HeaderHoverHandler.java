/*
 * Tracks which table header column the mouse is over and repaints the header only when that column
 * changes, so a renderer can ask isColumnHovered while it paints. Listening starts in the
 * constructor and stops in release.
 */
package CVS.news.ui;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.table.JTableHeader;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

/**
 * Hover handler for the header; repaints the header when the column under the mouse changes.
 */
class HeaderHoverHandler extends MouseListenerAdapter
{
	private JTableHeader table;
	/**
	 * -1 stands for the mouse being outside the header, so it matches no real column index.
	 */
	private int hoverColumn = -1; // no hover

	public HeaderHoverHandler(final HeaderRenderer renderer, final JTableHeader table)
	{
		Objects.requireNonNull(renderer);
		this.table = table;
		table.addMouseListener(this);
		table.addMouseMotionListener(this);
	}

	@Override
	public void release()
	{
		if (table != null)
		{
			table.removeMouseListener(this);
			table.removeMouseMotionListener(this);
			// Cleared so that a second release does nothing.
			table = null;
		}
		super.release();
	}

	@Override
	public void handleDragged(final MouseEvent e)
	{
		final int oldHoverColumn = hoverColumn;

		// columnAtPoint gives -1 when the point lies over no column, which reads the same as no
		// hover.
		hoverColumn = table.columnAtPoint(e.getPoint());

		if (oldHoverColumn != this.hoverColumn)
			table.repaint();
	}

	@Override
	public void handleMoved(final MouseEvent e)
	{
		final int oldHoverColumn = hoverColumn;

		hoverColumn = table.columnAtPoint(e.getPoint());

		if (oldHoverColumn != this.hoverColumn)
			table.repaint();
	}

	@Override
	public void handleExited(final MouseEvent e)
	{
		final int oldHoverColumn = hoverColumn;

		hoverColumn = -1;

		if (oldHoverColumn != this.hoverColumn)
			table.repaint();
	}

	public boolean isColumnHovered(final int column)
	{
		return column == hoverColumn;
	}
}
