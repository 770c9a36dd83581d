package CVS;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Asks the application to show the icon selection.
 */

class ApplicationShutdownTask extends RunnableTask
{

	final CVSApplication application;


	ApplicationShutdownTask( CVSApplication cvsa )
	{
		super();
		Objects.requireNonNull(cvsa);
		application = cvsa;
	}


	@Override
	public void execute()
	{
		// Calls back into the application held since construction to show the icon selection.
		application.showIconSelection();
	}

}
