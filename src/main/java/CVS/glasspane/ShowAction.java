package CVS.glasspane;

// Waits on the actions thread until the frame is shown, so the logos are not shown before it
class ShowAction implements Action2
{
	// The splash manager owning the frame
	final SplashManager manager;


	//
	// >> PUBLIC
	//

	// Creates a new ShowAction
	public ShowAction( SplashManager manager )
	{
		this.manager = manager;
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
		manager.waitForFrame();
	}

	@Override
	public String toString()
	{
		return "ShowAction";
	}
}
