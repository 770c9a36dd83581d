package CVS.ui.options;

import java.util.Objects;

import CVS.quotes.ServerAPI;
import CVS.util.RunnableTask;

/** Removes the hosting instance from the global registry. */
class RemoveFromRegistryTask extends RunnableTask
	{
	/** Panel that uses the table manager. */
	final TablesManager owner;
	
	/** Create task for removing the hosting instance from the global registry. 
	 * @param owner Panel that uses the table manager. */
	RemoveFromRegistryTask(TablesManager owner)
		{
		super();
		// The owner must be non-null. perform removes the same instance that AddToRegistryTask
		// added to the registry's tabs.
		Objects.requireNonNull(owner);
		this.owner = owner;
		}

	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/** {@inheritDoc} */
	@Override
	public void execute() { ServerAPI.getInstance().getContractsHandler().getRegistry().getTabs().remove(owner); }
	}
