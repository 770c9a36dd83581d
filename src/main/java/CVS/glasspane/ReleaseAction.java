package CVS.glasspane;

// Last action of an executor: stops its actions thread
class ReleaseAction implements Action2
{
	// The executor to release
	final ActionExecutor executor;


	//
	// >> PUBLIC
	//

	// Creates a new ReleaseAction
	public ReleaseAction( ActionExecutor executor )
	{
		this.executor = executor;
	}


	//
	// >> OVERRIDES
	//

	@Override
	public boolean isRepeating()
	{
		return false;
	}

	@Override
	public boolean isThrottled()
	{
		return false;
	}

	@Override
	public boolean isDeferred()
	{
		return false;
	}

	@Override
	public void execute()
	{
		executor.executeRelease();
	}

	@Override
	public String toString()
	{
		return "ReleaseAction";
	}
}
