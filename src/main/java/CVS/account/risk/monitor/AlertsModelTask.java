/*
 * Drives an AlertsModel on each timer tick. It first flushes pending account changes. Then, only
 * if the dirty flag is set and nothing is pending, it clears the flag and fires one onRefresh
 * outside the lock. A change arriving after the flush postpones the refresh to a later tick.
 */
package CVS.account.risk.monitor;

import CVS.util.ScheduledTask;

import java.util.Objects;

//=================================================================
class AlertsModelTask extends ScheduledTask
	{
	final AlertsModel owner;

	//=================================================================
	AlertsModelTask(AlertsModel owner)
		{
      Objects.requireNonNull(owner);
		this.owner = owner;
		}

	//=================================================================
	@Override
	public void execute()
		{
		owner.flushPending();

		boolean notifyRefreshed = false;
		synchronized(owner.pendingRules)
			{
			if(owner.pendingRules.isEmpty() && owner.dirty)
				{
				notifyRefreshed = true;
				owner.dirty = false;
				}
			}

		if( notifyRefreshed )
			owner.notifyListenersRefreshed();
		}
	}
