package CVS;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Shows the reason of a weekend logout on the event thread.
 */

class WeekendLogoutReasonTask extends RunnableTask
{

	final WeekendLogout owner;

	final String reasonCode;


	WeekendLogoutReasonTask( WeekendLogout wlo, String reasonCode )
	{
		super();
		Objects.requireNonNull(wlo);
		this.owner = wlo;
		this.reasonCode = reasonCode;
	}


	@Override
	public void execute()
	{
		owner.showReasonDialog( reasonCode );
	}

}
