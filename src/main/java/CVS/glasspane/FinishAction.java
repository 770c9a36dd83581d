package CVS.glasspane;

// Removes the logo glass pane and gives the frame its own glass pane back
class FinishAction implements Action2
{
	// The splash manager owning the glass pane
	final SplashManager manager;


	//
	// >> PUBLIC
	//

	// Creates a new FinishAction
	public FinishAction( SplashManager manager )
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
		return true;
	}

	@Override
	public void execute()
	{
		manager.removeGlassPane();
	}

	@Override
	public String toString()
	{
		return "FinishAction";
	}
}
