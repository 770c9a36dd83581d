/*
 * Calls release() on its AlgoRuntime from the context where the runtime posts it.
 */
package CVS.algo;

import CVS.util.RunnableTask;

import java.util.Objects;

class ReleaseTask extends RunnableTask
{
	final AlgoRuntime owner;
	
	ReleaseTask(AlgoRuntime owner)
	{
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	protected void execute()
	{
		this.owner.release();
	}
}
