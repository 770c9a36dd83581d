/*
 * Task that runs the owner's showCountdownDialog and keeps its answer, so a caller waiting with
 * invokeAndWait can read it afterwards with getResult.
 */
package CVS;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 *  Shows the countdown dialog and keeps the user's answer.
 */

class WeekendLogoutConfirmTask extends RunnableTask
{

	private boolean result;

	final WeekendLogout owner;


	WeekendLogoutConfirmTask( WeekendLogout wlo )
	{
		super();
		Objects.requireNonNull(wlo);
		this.owner = wlo;
	}


	@Override
	public void execute()
	{
		result = owner.showCountdownDialog();
	}



	public boolean getResult()
	{
		return( result );
	}

}
