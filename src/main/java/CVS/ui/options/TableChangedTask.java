package CVS.ui.options;

import java.util.Objects;

import javax.swing.event.TableModelEvent;

import CVS.util.RunnableTask;

/** Table notification {@link StrikesTableModel}. */
class TableChangedTask extends RunnableTask
	{
	/** Table change event. */
	final TableModelEvent event;
	
	/** Table model that needs refreshing. */
	final StrikesTableModel model;
	
	/** Create table changed event.
	 * @param model Table model that needs refreshing. 
	 * @param event Change event. */
	TableChangedTask(StrikesTableModel model, TableModelEvent event)
		{
		super();
		
		// The event is stored without a null check; only the model is required.
		this.event = event;

		Objects.requireNonNull(model);
		this.model = model;
		}

	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/** {@inheritDoc} */
	@Override
	protected void execute() { model.fireTableChanged(event); }
	}
