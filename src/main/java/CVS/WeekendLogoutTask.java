/*
 * Timer task that asks its owning WeekendLogout, which must be non-null, to run performLogout when
 * it fires.
 */
package CVS;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Scheduled logout task.
 *

 */

class WeekendLogoutTask extends ScheduledTask
{

	final WeekendLogout owner;


	WeekendLogoutTask( WeekendLogout wlo )
	{
		super();
		Objects.requireNonNull(wlo);
		this.owner = wlo;
	}


	/**
	 * Perform the weekend logout.
	 */

	@Override
	public void execute()
	{
		owner.performLogout();
	}

}
