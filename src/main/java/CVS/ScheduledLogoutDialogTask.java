/*
 * Task whose execute calls the owner's showReasonDialog, so that method can run on the event
 * thread; the owner must be non-null.
 */
package CVS;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Shows the scheduled logout reason dialog.
 *

 */

class ScheduledLogoutDialogTask extends RunnableTask
{

	final ScheduledLogout owner;


	ScheduledLogoutDialogTask( ScheduledLogout slo )
	{
		super();
		Objects.requireNonNull(slo);
		this.owner = slo;
	}


	@Override
	protected void execute()
	{
		owner.showReasonDialog();
	}

}
