/*
 * Refreshes the alarm's popup on every second run of a five-second repeating schedule by toggling
 * the owner's refreshDue flag.
 */
package CVS.alarms;

import CVS.util.ScheduledTask;

class VolumeAlarmTimerTask extends ScheduledTask
{
	final VolumeAlarm owner;

	VolumeAlarmTimerTask(VolumeAlarm owner)
	{
		this.owner = owner;
	}

	@Override
	public void execute()
	{
		if (owner.refreshDue)
		{
			if (!owner.hasPopup())
			{
				// Without a popup, refreshDue stays true, so the next run checks again.
				return;
			}
			owner.getPopup().update();
			owner.refreshDue = false;
		}
		else
		{
			owner.refreshDue = true;
		}
	}
}
