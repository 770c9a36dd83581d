package CVS.ui.options;

import java.util.Objects;

import CVS.quotes.ServerAPI;
import CVS.util.RunnableTask;

/** Adds the hosting instance to the global registry. */
class AddToRegistryTask extends RunnableTask
	{
	/** Panel that uses the table manager. */
	final TablesManager owner;
	
	/** Create task for adding the hosting instance to the global registry. 
	 * @param owner Panel that uses the table manager. */
	AddToRegistryTask(TablesManager owner)
		{
		super();
		// The owner must be non-null. perform adds this same instance to the registry's tabs, and
		// RemoveFromRegistryTask removes it by the same reference.
		Objects.requireNonNull(owner);
		this.owner = owner;
		}

	//---------------------------------------------------------------------------------------------
	// Implementation
	
	/** {@inheritDoc} */
	@Override
	public void execute() { ServerAPI.getInstance().getContractsHandler().getRegistry().getTabs().add(owner); }
	}
