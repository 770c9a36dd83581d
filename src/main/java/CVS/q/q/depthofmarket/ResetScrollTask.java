/*
 * When run, sets both the place-account and view-account combo boxes of the owner panel back to
 * their first entry.
 */
package CVS.q.q.depthofmarket;

import CVS.util.RunnableTask;

import java.util.Objects;

class ResetScrollTask extends RunnableTask
{
	final DepthOfMarketPanel owner;
	
	ResetScrollTask(DepthOfMarketPanel owner) 
	{
		this.owner = Objects.requireNonNull(owner);
	}
	
	@Override
	public void execute()
	{
		owner.placeAccountCombo.setSelectedIndex(0);
		owner.viewAccountCombo.setSelectedIndex(0);
	}
}
