/*
 * While the panel is enabled, a left double click on the table edits, and a right click selects
 * the row under the pointer and opens the popup there.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class OrderTableMouseListener
		extends MouseListenerAdapter
{

	final OrderEntryPanel2 panel;

	OrderTableMouseListener(final OrderEntryPanel2 panel)
	{
		super();
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void handleClicked(final MouseEvent e)
	{
		if (!panel.isEnabled())
		{
			return;
		}
		if (!e.getSource().equals(panel.table))
		{
			return;
		}
		if ((e.getClickCount() == 2) && (e.getButton() == MouseEvent.BUTTON1))
		{
			panel.handleAction("Edit");
		}
		else if (e.getButton() == MouseEvent.BUTTON3)
		{
			// Row is y divided by row height; y 47 with 16-pixel rows selects row 2.
			final int row = e.getY() / panel.table.getRowHeight();
			panel.table.clearSelection();
			panel.table.setRowSelectionInterval(row, row);
			panel.popupMenu.show(panel.table, e.getX(), e.getY());
		}
	}

}
