package CVS.algo.table;

import CVS.ComponentsV2.SortableTable;
import CVS.util.ErrorReporter;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.table.TableCellRenderer;

/**
 * The table that lists the algorithms and their action buttons
 * 
 * 
 */
public class AlgorithmTable extends SortableTable implements RowButtonFilter
{
	/**
	 * Manages the actions
	 */
	private ActionButtonsController rowActions;

	//the handler of mouse events
	private TableMouseListener mouseListener;

	//the name of the column under the mouse
	private String hoveredColumn;

	/**
	 * 
	 * Create a new instance for the specified tabe model
	 * @param dispatcher The button dispatcher
	 * @param model The table model
	 */
	public AlgorithmTable(ActionButtonsDispatcher dispatcher,
			AlgorithmTableModel model)
	{
		// Column layout and the model come from the same AlgorithmTableModel, so column indices in
		// the view and the model match.
		super(model, model.getColumns());

		this.setRowSelectionAllowed(false);

		// The dispatcher is given this table as its refresher before the controller that uses the
		// dispatcher is created.
		dispatcher.setRefresher(this);

		rowActions = new ActionButtonsController(dispatcher, this);

		try
		{
			this.getTableHeader().setReorderingAllowed(false);

		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "ALGO - Create table");
		}

		mouseListener = new TableMouseListener(this);

		this.addMouseListener(mouseListener);
		this.addMouseMotionListener(mouseListener);

	}

	/**
	 * Safe to call more than once: the isDisposed guard skips a second release of the listeners
	 * and the row actions.
	 */
	@Override
	public void dispose()
	{
		if (this.isDisposed())
			return;

		super.dispose();

		removeMouseListener(mouseListener);
		removeMouseMotionListener(mouseListener);
		rowActions.release();

		hoveredColumn = null;

	}

	/**
	 * The cells are never editable
	 */
	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;

	}

	/**
	 * Returns the renderer that renders the cells from the specified column
	 * 
	 * @param row The index of the row
	 * @param column The index of the column
	 * @return The cell renderer
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		// If resolving the button renderer fails, the default renderer from the superclass is
		// still returned.
		TableCellRenderer cellRenderer = super.getCellRenderer(row, column);

		try
		{
			String columnName = ((AlgorithmTableModel) getModel())
					.getColumnName(column);

			if (rowActions.isActionButton(columnName))
				// set the button cell renderer of the column
				cellRenderer = rowActions.decorateRenderer(cellRenderer,
						columnName, row);

		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
					"ALGO - Get renderer for table cell");
		}

		return cellRenderer;
	}

	/**
	 * Called from the mouse listener on mouse events
	 * 
	 * @param event The listened mouse event
	 */
	public void handleMouse(MouseEvent event)
	{
		if (isDisposed())
			return;

		try
		{
			// Arguments are evaluated left to right, so getHoverBounds runs and may update
			// hoveredColumn before its value is passed on.
			int row = rowAtPoint(event.getPoint());

			if (rowActions.handleMouseEvent(event, getHoverBounds(event),
					hoveredColumn, row))
				event.consume();

		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
					"ALGO - Mouse exited from the table");
		}
	}

	/**
	 * Repaint the cell for the specified column
	 * 
	 * @param columnName The name of the column
	 * @param row The row index
	 */
	public void repaintCell(String columnName, int row)
	{
		try
		{
			final AlgorithmTableModel m = (AlgorithmTableModel) this.getModel();

			int col = m.findColumnIndex(columnName);

			// A column name that is not in the model is ignored and nothing is repainted.
			if (col < 0)
				return;

			m.fireTableCellUpdated(row, col);

		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
					"ALGO - Repaint the cell from the column ");
		}

	}

	/**
	 * Notify the table that all the data changed
	 */
	public void buildSortMenu()
	{
		// Although named buildSortMenu, this only fires a full data-changed event on the model.
		final AlgorithmTableModel m = (AlgorithmTableModel) this.getModel();
		m.fireTableDataChanged();
	}

	/**
	 * Calculate the bounds of the hovered area. If the mouse position is not in
	 * a cell, return null
	 * 
	 * @param event The mouse event
	 * @return The bounds of the hovered cell. Null if mouse not in a cell
	 */
	private Rectangle getHoverBounds(MouseEvent event)
	{
		try
		{
			// determine the row
			int row = (int) ((double) event.getY() / (double) getRowHeight());

			AlgorithmTableModel m = (AlgorithmTableModel) this.getModel();

			// if a row was not found
			row = row >= m.getRowCount() ? -1 : row;

			// determine the column
			int col = this.getColumnModel().getColumnIndexAtX(event.getX());

			// If the point is outside any row or column, hoveredColumn keeps its previous value.
			if (col < 0 || row < 0)
				return null;

			if (!rowActions.isHandledMouseEvent(event))
				return null;

			hoveredColumn = m.getColumnName(col);

			return getCellRect(row, col, true);

		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Algo Table - Get cell bounds");
		}

		return null;
	}

	/**
	 * Only the last row, the "Add Row" row created by the model, is enabled for row buttons.
	 */
	@Override
	public boolean isEnabledFor(int row)
	{
		return row == ((AlgorithmTableModel) this.getModel()).getRowCount() - 1;
	}

}
