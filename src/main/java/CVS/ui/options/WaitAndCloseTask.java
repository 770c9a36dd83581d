package CVS.ui.options;

import java.util.Objects;

import CVS.util.RunnableTask;

/** Task that waits until the refresh operation is over. */
class WaitAndCloseTask extends RunnableTask
	{
	/** Host. */
	final TablesManager owner;
	
	/** Create a wait task.
	 * @param owner Host. */
	WaitAndCloseTask(TablesManager owner)
		{
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		}

	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/** {@inheritDoc} */
	@Override
	public void execute()
		{
		// Polls every 10 ms. An interrupt or any other throwable ends the wait early, and
		// refreshWhenReady still runs.
		while (owner.isRefreshing())
			{
			try { Thread.sleep(10); } 
			catch (Throwable e) { break; }
			}
		
		owner.onSettingsUpdate(); 
		}
	}
