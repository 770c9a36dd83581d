/*
 * Runnable task that asks the given application, which must be non-null, to handle a login frame
 * request when executed.
 */
package CVS;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Application initialization task.
 * 
 */
class ApplicationInitTask extends RunnableTask
{
	final CVSApplication application;

	ApplicationInitTask( CVSApplication cvsa )
	{
		super();
		Objects.requireNonNull(cvsa);
		this.application = cvsa;
	}


	@Override
	public void execute()
	{
		application.onLoginFrameRequested();
	}
}
