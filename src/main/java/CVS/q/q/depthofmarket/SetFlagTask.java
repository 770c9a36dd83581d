/*
 * Deferred task that enables or disables the owner panel's buttons, using the flag fixed when the
 * task was created.
 */
package CVS.q.q.depthofmarket;

import CVS.util.RunnableTask;

import java.util.Objects;

class SetFlagTask extends RunnableTask {
	final boolean enabled;
	final DepthOfMarketPanel owner;
	
	SetFlagTask(DepthOfMarketPanel owner, boolean enabled)
	{
		this.enabled = enabled;
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	protected void execute() {
        owner.setButtonsEnabled(enabled);
    }
}
