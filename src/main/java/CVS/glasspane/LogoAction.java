package CVS.glasspane;

// Shows one logo on the glass pane (on the event dispatch thread); the executor then waits before the next action
class LogoAction implements Action2
{
	// The splash manager owning the glass pane
	final SplashManager manager;

	// The logo to show
	private Logo logo;


	//
	// >> PUBLIC
	//

	// Creates a new LogoAction
	public LogoAction( SplashManager manager, Logo logo )
	{
		this.manager = manager;
		this.logo = logo;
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
		return true;
	}

	@Override
	public boolean isDeferred()
	{
		return true;
	}

	@Override
	public void execute()
	{
		manager.showLogoPane( logo );
	}

	@Override
	public String toString()
	{
		return "LogoAction( " + logo + " )";
	}
}
