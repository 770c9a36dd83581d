/*
 * Task that, when executed, makes the given StrategyTypeManager load its types; construction
 * rejects a null manager.
 */
package CVS.marketmaking.schedule;

import CVS.util.RunnableTask;

import java.util.Objects;

class LoadTypesTask extends RunnableTask
{

	// params

	final StrategyTypeManager manager;

	// cons

	LoadTypesTask(StrategyTypeManager manager)
	{
		super();

		Objects.requireNonNull(manager);

		this.manager = manager;
	}

	// actions

	@Override
	protected void execute()
	{
		manager.loadTypes();
	}
}
