/*
 * Timer task whose every run calls refresh on the owning TableCache.
 */
package CVS.options.chain;

import CVS.util.TimerTask;

import java.util.Objects;

class RefreshTask2 extends TimerTask
{
	RefreshTask2(TableCache owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	final TableCache owner;
	
	@Override
	public void execute()
	{
		owner.refresh();
	}
}
