package CVS.ui.options;

import java.util.Objects;

import CVS.util.RunnableTask;

/** Repaint cell task. */
class CellUpdateTask extends RunnableTask
	{
	/** Row. */
	final int row;
	
	/** Column. */
	final int column;
	
	/** Table model that needs refreshing. */
	final StrikesTableModel model;
	
	/** Create task to repaint a cell.
	 * @param model Table model that needs refreshing.
	 * @param row Row.
	 * @param column Column. */
	CellUpdateTask(StrikesTableModel model, int row, int column)
		{
		super();
		
		// Row and column are passed on unchanged to fireTableCellUpdated.
		this.row = row;
		this.column = column;
		
		// A null model is rejected when the task is built rather than when perform fires the
		// update.
		Objects.requireNonNull(model);
		this.model = model;
		}

	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/** {@inheritDoc} */
	@Override
	protected void execute() { model.fireTableCellUpdated(row, column); }
	}
