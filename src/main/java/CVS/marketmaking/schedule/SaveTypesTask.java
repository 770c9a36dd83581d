/*
 * Task that, when executed, asks the given StrategyTypeManager to save its types; construction
 * rejects a null manager.
 */
package CVS.marketmaking.schedule;

import CVS.util.RunnableTask;

import java.util.Objects;

class SaveTypesTask extends RunnableTask
{

	// params

	final StrategyTypeManager manager;

	// cons

	SaveTypesTask(StrategyTypeManager manager)
	{
		super();

		Objects.requireNonNull(manager);

		this.manager = manager;
	}

	// actions

	@Override
	protected void execute()
	{
		manager.saveTypes();
	}
}
