package CVS.ui.options;

import java.util.Objects;

import CVS.util.RunnableTask;

/** Flush changes to properties task. */
class FlushTask extends RunnableTask
	{
	/** Owner. */
	final TablesManager owner;
	
	/** Create task to flush changes to properties.
	 * @param owner Owner. */
	FlushTask(TablesManager owner)
		{
		// The owner must be non-null. Its tab listener is read when perform runs, not when the
		// task is built.
		Objects.requireNonNull(owner);
		
		this.owner = owner;
		}

	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/** {@inheritDoc} */
	@Override
	public void execute() { owner.tabListener.flush(); }
	}
