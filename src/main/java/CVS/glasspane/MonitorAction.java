package CVS.glasspane;

// Action used to monitor the number of executions for an Action2
class MonitorAction implements Action2
{
	// The monitored action
	private Action2 action;

	// The number of times the action has been executed
	private int executions;


	//
	// >> PUBLIC
	//

	// Creates a new MonitorAction
	public MonitorAction( Action2 action )
	{
		this.action = action;
		executions = 0;
	}


	//
	// >> OVERRIDES
	//

	// Very simple delegate
	@Override
	public boolean isRepeating()
	{
		// Delegates the flags so the executor treats the wrapper like the wrapped action.
		return action.isRepeating();
	}

	// Very simple delegate
	@Override
	public boolean isThrottled()
	{
		return action.isThrottled();
	}

	// Very simple delegate
	@Override
	public boolean isDeferred()
	{
		return action.isDeferred();
	}

	// Tracks and delegates execution
	@Override
	public void execute()
	{
		// Counted before delegating, so an action that throws still counts as executed. For
		// deferred actions the count only rises once the event dispatch thread runs it, so
		// postRelease may still see 0.
		executions++;

		action.execute();
	}


	//
	// >> PUBLIC
	//

	// Returns the number of times this action has been executed
	public int getExecutions()
	{
		return executions;
	}

	// Returns a string representation of this MonitorAction
	@Override
	public String toString()
	{
		return "Monitor( " + action + ", " + executions + " )";
	}
}
