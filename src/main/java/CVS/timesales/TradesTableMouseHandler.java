package CVS.timesales;

import CVS.util.ErrorReporter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**************************************************
 * A mouse adapter (both motion and clicks) for 'time and sales' type tables. 
 ***************************************************/
class TradesTableMouseHandler implements MouseListener, MouseMotionListener
{
	// the pane whose table we are the mouse handler for
	final TimeSalesTable table;
	
	/**********************************************************
	 * Instantiates a new instance.
	 * @param table the pane to attach to (cannot be null)
	 **********************************************************/
	TradesTableMouseHandler (TimeSalesTable table)
	{
		super();

		java.util.Objects.requireNonNull(table);

		this.table = table;

		// -1 marks nothing recorded yet; mousePressed only picks a new anchor column and row while
		// pressColumn is below zero.
		this.pressRow = -1;
		this.releaseRow = -1;
		this.pressColumn = -1;
		this.dragRow = -1;
	}

	// as the selection takes place, we must record the rows moved over
	private int pressRow;
	private int releaseRow;
	private int pressColumn;
	private int dragRow;

	/*****************************************************************
	 * Called when a mouse button is clicked.
     *
	 * @param event the mouse event
	 *******************************************************************/
	@Override
	public void mouseClicked (MouseEvent event)
	{
		table.requestFocus ();
		// A right click shows a popup and returns, so it skips selection handling and row-listener
		// notification. Reversed tables get the copy menu, others the alarm menu.
		if (event.getButton() == MouseEvent.BUTTON3) 
		{
			if (table.reversed)
			{
				table.ensureCopyMenu();
				table.copyMenu.show (event.getComponent(), event.getPoint().x, event.getPoint().y);
				event.consume();
				return;
			}
			table.updateAlarmMenu (true);
			table.alarmMenu.show (event.getComponent(), event.getPoint().x, event.getPoint().y);
			event.consume();
			return;
		}

		try
		{
			// A double left click on a table that is not reversed adds the cell's trade; an empty
			// cell has no config and is ignored.
			if (! table.reversed &&(event.getClickCount() == 2) && (event.getButton () == MouseEvent.BUTTON1))
			{
				int row, col;
				row = table.rowAtPoint (event.getPoint());
				col = table.columnAtPoint (event.getPoint());
				HighLowConfig cfg = table.model.getCell (row, col);
				if (cfg != null)
					table.addTrade (cfg);
			}
			if (event.getClickCount() == 1 && event.getButton () == MouseEvent.BUTTON1)
			{
				if (table.reversed)
				{
					if (event.isControlDown() || event.isShiftDown ())
					{
						if (table.columnAtPoint(event.getPoint()) == pressColumn)
						{
							int deltaRows = 0;
							table.dirty = true;
							if (table.orientation == Orientation.Vertical)
								table.model.getDataSource().highlightRange(pressRow, pressRow);
							else 
							{
								// In horizontal layout each pair of columns continues the list, so
								// the linear index is rowCount * (column / 2) + row. With 20 rows,
								// row 5 of column 3 gives 20 * 1 + 5 = 25.
								deltaRows = table.getRowCount() * (pressColumn / 2) + table.rowAtPoint (event.getPoint());
								table.model.getDataSource().highlightRange(pressRow, deltaRows);
							}
						}
					}
					if ((event.getClickCount() == 1) && (event.isControlDown() || event.isShiftDown () ))
					{
						if (event.isShiftDown ())
						{
							if (table.orientation == Orientation.Vertical)
								table.model.getDataSource().highlightRange(pressRow, table.rowAtPoint(event.getPoint()));
							else
							{
								if (table.columnAtPoint(event.getPoint()) == pressColumn)
								{
									int deltaRows = table.getRowCount() * (pressColumn / 2) + table.rowAtPoint (event.getPoint());
									table.model.getDataSource().highlightRange(pressRow, deltaRows);
								}
							}
						}
					}
					// A plain click drops the selection and resets pressColumn, so the next press
					// records a fresh anchor column.
					if ((event.getClickCount() == 1) && !(event.isControlDown() || event.isShiftDown ()))
					{
						table.model.getDataSource().clearHighlights();
						pressColumn = -1;
					}
				}
				// Runs for every single left click, reversed or not.
				table.model.getDataSource().clearSelectionPending();
			}
			table.notifyRowListeners();
		} catch (Throwable t)
		{
			// Any failure is reported here instead of escaping the handler.
			ErrorReporter.report (t, getClass(), "Trades Table - mouse clicked");
		}
	}

	/****************************************************************
	 * Called when the mouse enters thie table area.
	 *
	 * @param event the mouse event
	 ******************************************************************/
	@Override
	public void mouseEntered (MouseEvent event)
	{
	}

	/******************************************************************
	 * Called when the mouse exits the table area. 
	 *
	 * @param event the mouse event
	 ********************************************************************/
	@Override
	public void mouseExited (MouseEvent event)
	{
	}

	/******************************************************************
	 * Called when a mouse button is pressed.
	 *
	 * @param event the mouse event
	 ****************************************************************/
	@Override
	public void mousePressed (MouseEvent event)
	{
		// Holds the pressed button, not a row; mouseDragged only extends the selection while it
		// equals BUTTON1. It is set before the reversed check so it is always current.
		table.selectedRow = event.getButton();
		if (!table.reversed)
			return;
		boolean selectionExists = (event.isControlDown() || event.isShiftDown());
		
		// The anchor survives shift or control presses until a plain click resets pressColumn.
		// With shift held the anchor row of an earlier click is kept, else the pressed row is
		// used; otherwise -1 until replaced below.
		if (pressColumn < 0)
		{
			int pressRowByColumn, distance;
			int anchorRow = pressRow;

			pressColumn = table.columnAtPoint (event.getPoint());
			pressRowByColumn = event.isShiftDown() ? table.rowAtPoint (event.getPoint()) : -1;
			
			// in horizontal layout every pair of columns continues the list of trades
			if (event.isShiftDown () && table.orientation == Orientation.Horizontal)
			{
				distance = table.getRowCount() * (pressColumn / 2) + pressRowByColumn;
				pressRow = distance;
			}
			else
				pressRow = pressRowByColumn;
			if (event.isShiftDown () && anchorRow >= 0)
				pressRow = anchorRow;
		}
		if ((!selectionExists) || (table.model.getTable().getColumnIndexAtX(event.getX()) == pressColumn))
			if (table.columnAtPoint(event.getPoint()) == pressColumn)
				pressColumn = table.columnAtPoint(event.getPoint());
		// Without shift the pressed cell becomes the anchor; in horizontal layout only when it
		// lies in the anchor column.
		if (!event.isShiftDown ())
		{
			if(table.orientation == Orientation.Vertical)
				pressRow = table.rowAtPoint (event.getPoint());
			else if (table.columnAtPoint(event.getPoint()) == pressColumn)
			{
				int deltaRows = table.rowAtPoint (event.getPoint());

				if (table.orientation == Orientation.Horizontal)
				{
					deltaRows += table.getRowCount() * (pressColumn / 2);
					pressRow = deltaRows;
				}
				else
					pressRow = deltaRows;
			}
		}
	}

	/*********************************************************************
	 * Called when a mouse button is released.
	 *
	 * @param event the mouse event
	 ***********************************************************************/
	@Override
	public void mouseReleased (MouseEvent event)
	{
		if (!table.reversed)
			return;
		// In horizontal layout a release outside the anchor column leaves releaseRow at its
		// previous value.
		if(table.orientation == Orientation.Vertical)
			releaseRow = table.rowAtPoint (event.getPoint());
		else if (table.columnAtPoint(event.getPoint()) == pressColumn)
		{
			int deltaRows = table.rowAtPoint (event.getPoint());
			if (table.orientation == Orientation.Horizontal)
			{
				deltaRows += table.getRowCount() * (pressColumn / 2);
				releaseRow = deltaRows;
			}
			else
				releaseRow = deltaRows;
		}
	}

	/********************************************************************** 
	 * Called when a mouse button is pressed and then dragged.
	 *
	 * @param event the mouse event
	 ***************************************************************************/
	@Override
	public void mouseDragged (MouseEvent event)
	{
		if (!table.reversed)
			return;
		if (table.selectedRow != MouseEvent.BUTTON1)
			return;
		
		if(table.orientation == Orientation.Vertical)
		{
			// Evaluated with the previous dragRow before it is overwritten. A new selection starts
			// only when the last drag row differs from the last release row and no modifier is
			// held.
			boolean shouldBegin = ((releaseRow != dragRow) && (!event.isShiftDown () && !event.isControlDown()));
			dragRow = table.rowAtPoint (event.getPoint());
			// rowAtPoint gives -1 outside the rows, which ends this drag step.
			if (dragRow < 0)
				return;
			table.dirty = true;
			if (shouldBegin)
				table.model.getDataSource().unhighlightAll();
			table.model.getDataSource().highlightRange(pressRow, dragRow);
		}
		else 
		{
			// Only drags whose y lies strictly between one row height and getRowHeight() *
			// getColumnCount2() are handled.
			if ((event.getY() < table.getRowHeight() * table.getColumnCount2()) && (event.getY() > (table.rowHeight)))
			{
				boolean shouldBegin = ((releaseRow != dragRow) && (!event.isShiftDown () && !event.isControlDown ()));
				dragRow = table.rowAtPoint (event.getPoint());
				dragRow += table.getRowCount() * (pressColumn / 2);
				if (dragRow < 0)
					return;
				table.dirty = true;
				if ((table.columnAtPoint(event.getPoint()) == pressColumn) && shouldBegin)
					table.model.getDataSource().unhighlightAll();
				table.model.getDataSource().highlightRange(pressRow, dragRow);
			}
		}
	}

	/*****************************************************************
	 * Called when the mouse is moved.
     *
	 * @param event the mouse event
	 * ********************************************************************/
	@Override
	public void mouseMoved (MouseEvent event)
	{
	}
} // End of handler class.
