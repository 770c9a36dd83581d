package CVS.ui.options;

import java.util.Objects;

import CVS.util.RunnableTask;

/** Reorders the tabs of the table manager. */
class ResetTask extends RunnableTask
	{
	/** Owner. */
	final TablesManager owner;
	
	/** Create task to reorder the tabs.
	 * @param owner Owner. */
	ResetTask(TablesManager owner)
		{
		super();
		
		// The owner must be non-null, because perform calls reorderTabs on it with no check.
		Objects.requireNonNull(owner);
		this.owner = owner;
		}

	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/** {@inheritDoc} */
	@Override
	protected void execute() { owner.reorderTabs(); }
	}
