package CVS.glasspane;

import CVS.util.RunnableTask;

// Executes an action on the event dispatch thread
class ExecuteTask extends RunnableTask
{
	// Executor used for logging
	final ActionExecutor executor;

	// The action to execute
	private Action2 action;


	//
	// >> PUBLIC
	//

	// Creates a new ExecuteTask
	public ExecuteTask( ActionExecutor executor, Action2 action )
	{
		this.executor = executor;
		this.action = action;
	}


	//
	// >> OVERRIDEN
	//

	// Executes the action
	@Override
	public void execute()
	{
		// Runs on the event dispatch thread; the executor is used only for the log entry.
		executor.logAction( " ... ET execute", action );

		action.execute();
	}
}
