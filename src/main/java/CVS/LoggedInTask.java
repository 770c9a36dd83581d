package CVS;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Opens the workspaces frame once the login has completed.
 */
class LoggedInTask extends RunnableTask
{
	final CVSApplication application;

	final boolean demoMode;

	LoggedInTask( CVSApplication cvsa, boolean demoMode )
	{
		super();
		Objects.requireNonNull(cvsa);
		this.application = cvsa;
		this.demoMode = demoMode;
	}

	@Override
	public void execute()
	{
		application.showWorkspacesFrame( demoMode );
	}
}
