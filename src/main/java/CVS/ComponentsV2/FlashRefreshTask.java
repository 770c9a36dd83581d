/*
 * Timer task whose every run has its CellFlashManager step its cell flashes forward and drop the
 * finished ones.
 */
package CVS.ComponentsV2;

import CVS.util.ScheduledTask;

class FlashRefreshTask extends ScheduledTask
{
	final CellFlashManager owner;
	
	FlashRefreshTask(CellFlashManager owner)
	{
		super();
		
		this.owner = owner;
	}
	public void execute()
	{
		owner.expireFlashes();
	}
}
