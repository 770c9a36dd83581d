package CVS.ui.options;

import java.util.Objects;

import CVS.util.RunnableTask;

/** Repaint entire model task. */
class TableDataChangedTask extends RunnableTask
	{
	/** Table model that needs refreshing. */
	final StrikesTableModel model;
	
	/** Create task to repaint the entire model.
	 * @param model Table model that needs refreshing. */
	TableDataChangedTask(StrikesTableModel model)
		{
		super();
		
		// A null model is rejected when the task is built, so perform can fire the full data
		// change with no check.
		Objects.requireNonNull(model);
		this.model = model;
		}

	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/** {@inheritDoc} */
	@Override
	protected void execute() { model.fireTableDataChanged(); }
	}
