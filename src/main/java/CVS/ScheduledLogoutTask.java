package CVS;

import CVS.util.EventReporter;
import CVS.util.LogDestination;
import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Scheduled logout task
 */

class ScheduledLogoutTask extends ScheduledTask
{

	final ScheduledLogout owner;


	ScheduledLogoutTask( ScheduledLogout slo )
	{
		super();
		Objects.requireNonNull(slo);
		this.owner = slo;
	}


	/**
	 * Logs off when allowed; if there are active contingencies the reason
	 * dialog is shown instead.
	 */

	@Override
	public void execute()
	{
		// Fires once at the scheduled time. While a live or paper contingency is active, only the
		// reason dialog is shown, and no new logout is scheduled.
		if( owner.isLogoutAllowed() )
		{
			EventReporter.report( "Started running scheduled QST logout", getClass(), LogDestination.LOCAL );
			CVSApplication.getInstance().getWorkspacesFrame().processAction( "Scheduled log off" );
			EventReporter.report( "Scheduled QST logout completed", getClass(), LogDestination.LOCAL );
		} else
		{
			owner.showReasonDialog();
		}
	}

}
