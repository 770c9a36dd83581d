package CVS;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Counts the seconds down once a second and shows each value on the countdown panel; it stops at
 * zero.
 */

class WeekendLogoutCountdownTask extends ScheduledTask
{

	final WeekendLogoutCountdownPanel owner;

	private volatile int remaining;


	WeekendLogoutCountdownTask( WeekendLogoutCountdownPanel owner, int seconds )
	{
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.remaining = seconds;
	}


	public int getRemaining()
	{
		return( remaining );
	}


	@Override
	public void execute()
	{
		if( remaining <= 0 ) return;

		final int secondsLeft = --remaining;
		if( secondsLeft == 0 )
		{
			cancelSafely();
		}

		// The label and the confirmation belong to the event thread.
		SwingUtils.invokeLater( () -> owner.updateCountdown( secondsLeft ) );
	}

}
