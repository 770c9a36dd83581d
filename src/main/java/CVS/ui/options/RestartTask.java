package CVS.ui.options;

import java.util.Objects;

import CVS.util.RunnableTask;

/** Refreshes the strikes table manager from its properties. */
class RestartTask extends RunnableTask
	{
	/** Table manager. */
	final TablesManager owner;
	
	/** Create restart task.
	 * @param owner Host. */
	RestartTask(TablesManager owner)
		{
		super();
		// The owner must be non-null, because perform calls refreshFromProperties on it directly
		// when the task runs.
		Objects.requireNonNull(owner);
		this.owner = owner;
		}

	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/** {@inheritDoc} */
	@Override
	public void execute() { owner.refreshFromProperties(); }
	}
