/*
 * Task that registers the Mac application handlers when executed; its application argument is only
 * null-checked, not kept.
 */
package CVS;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Registers the Mac application handlers.
 *

 */

class ApplicationStartupTask extends RunnableTask
{

	ApplicationStartupTask( CVSApplication cvsa )
	{
		super();
		Objects.requireNonNull(cvsa);
	}


	@Override
	public void execute()
	{
		MacAppleHandler.registerMacHandlers();
	}

}
