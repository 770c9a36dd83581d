/*
 * Schedules a logout for the nearest future Sunday at a time read from provisioning, asks the user
 * to confirm it with a countdown, and moves it a week on when the user cancels. The logout time is
 * read once when the object is built, and without a valid time nothing is scheduled.
 * WeekendLogoutTask fires performLogout, which shows the countdown and then either logs off
 * through the workspaces frame or shows the reason dialog and reschedules. Dialogs run on the
 * event thread and repost themselves through small tasks when called from another thread.
 */
package CVS;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.TimeOffsets;
import CVS.i18n.Messages;
import CVS.util.CalendarClock;
import CVS.util.ConsoleLogger;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogDestination;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import CVS.workspace.WorkspacesFrame;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Perform scheduled logout on Sunday.
 *
 * Configured from provisioning. Feed key is 40, the value is set in military
 * format, e.g. "1255" means 12:55. Without a value "1255" is used.
 */

class WeekendLogout extends LifecycleObject
{

	/**
	 * Initialized before the constructor body runs, so the constructor can test it; null means no
	 * usable time.
	 */
	private LogoutTime logoutTime = fetchLogoutTime();
	/**
	 * The pending one-shot timer task; it is null before scheduling, after release, and once a
	 * confirmed logout has started.
	 */
	private WeekendLogoutTask scheduledTask;


	public WeekendLogout()
	{
		if( logoutTime == null )
		{
			ConsoleLogger.println( "WEEKEND: do not schedule the logout" );
		} else
		{
			scheduleLogoutAtLogoutTime();
		}
	}



	@Override
	public void release()
	{
		// Returns at once when already released; otherwise any pending task is canceled before the
		// parent release.
		if( isReleased2() ) return;

		if( scheduledTask != null )
		{
			scheduledTask.cancelSafely();
			scheduledTask = null;
			ConsoleLogger.println( "WEEKEND: cancel the scheduled logout" );
		}

		super.release();
	}



	/**
	 * Fetch the logout time from provisioning.
	 *
	 * @return the local logout time, null when the value is out of range or
	 *         cannot be read.
	 */

	private LogoutTime fetchLogoutTime()
	{
		int time;
		String timeText;
		LogoutTime localtime = null;

		try
		{
			timeText = Provisioning.getInstance().getTextValue( 40 );
			if( timeText == null )
			{
				timeText = "1255";
			}
			// Text that is not a number throws here and is reported, which leaves the result null.
			time = Integer.parseInt( timeText );
			// Example: 830 gives 8:30 and 2359 gives 23:59, while 2400 or a negative number leaves
			// the result null.
			if( time >= 0 && time <= 2359 )
			{
				localtime = new LogoutTime( this );
				localtime.hour = time / 100;
				localtime.minute = time % 100;
				if( localtime.minute > 59 ) // invalid minutes fall back to 12:55
				{
					localtime.hour = 12;
					localtime.minute = 55;
				}

			}

		} catch( Throwable x )
		{
			ErrorReporter.report( x, getClass(),
				"WeekendLogout - fetch time" );
		}

		return( localtime );
	}



	/**
	 * Calculate the next logout date.
	 *
	 * Use the logout time to calculate logout date on the nearest Sunday
	 * in the future.
	 *
	 * @return the logout time, null on failure
	 */

	private DateTime nextLogoutDate( LogoutTime lt )
	{
		DateTime d = null;

		try
		{
			CalendarClock calendar = CalendarClock.getLocalCalendar();
			long now = System.currentTimeMillis();
			long scheduledTime;
			calendar.setTimeInMillis( now );
			// Steps forward one day at a time until Sunday, at most six steps; on a Sunday no step
			// is taken.
			while( calendar.getField( Calendar.DAY_OF_WEEK ) != Calendar.SUNDAY )
			{
				calendar.addToField( Calendar.DAY_OF_MONTH, 1 );
			}
			calendar.setField( Calendar.HOUR_OF_DAY, lt.hour );
			calendar.setField( Calendar.MINUTE, lt.minute );
			calendar.setField( Calendar.SECOND, 0 );
			calendar.setField( Calendar.MILLISECOND, 0 );
			scheduledTime = calendar.getTimeInMillis();
			// The date can only be past on a Sunday whose logout time has gone by, so a week is
			// added: Sunday 13:00 with 12:55 gives the next Sunday at 12:55.
			if( scheduledTime < now )
			{
				calendar.addToField( Calendar.DAY_OF_MONTH, 7 );
				scheduledTime = calendar.getTimeInMillis();
			}
			
			CalendarClock.setLocalCalendar(calendar);
			d = new DateTime( scheduledTime );			
		} catch( Throwable x )
		{
			ErrorReporter.report( x, getClass(),
				"WeekendLogout - logout time" );
		}

		return( d );
	}



	/**
	 * @return Date of scheduled logout, null when no logout is scheduled.
	 */

	public DateTime getScheduledTime()
	{
		// Recomputed from the current time on every call, not read from the pending task.
		DateTime time = null;

		if( logoutTime != null )
		{
			time = nextLogoutDate( logoutTime );
		}

		return( time );
	}



	/**
	 * Schedule the logout.
	 *
	 * @param time - time to schedule the logout at.
	 */

	private WeekendLogoutTask scheduleLogout( DateTime time )
	{
		WeekendLogoutTask task = new WeekendLogoutTask( this );

		// An exception while attaching is reported, and the task is still returned and kept as
		// scheduledTask.
		try
		{
			TimerRegistry.getInstance().getDefaultGroup().attachOnce( task, time );
		} catch( Throwable x )
		{
			ErrorReporter.report( x, getClass(),
				"WeekendLogout - schedule" );
		}

		return( task );
	}



	/**
	 * Schedule the logout at the configured logout time.
	 */

	private void scheduleLogoutAtLogoutTime()
	{
		if( isReleased2() ) return;

		ConsoleLogger.println( "WEEKEND: schedule logout at " +
					logoutTime + " CTS" );

		DateTime time = nextLogoutDate( logoutTime );

		if( time == null )
		{
			ConsoleLogger.println( "WEEKEND: failed to determine the schedule time" );
		} else
		{
			ConsoleLogger.println( "WEEKEND: logout scheduled at " + time +
						" " + TimeOffsets.defaultZoneName() );
			scheduledTask = scheduleLogout( time );
		}
	}



	/**
	 * Called after the user cancels the countdown. By then the current Sunday's time has usually
	 * passed, so nextLogoutDate moves the logout to the following Sunday.
	 */
	private void rescheduleLogout()
	{
		if( isReleased2() ) return;

		ConsoleLogger.println( "WEEKEND: reschedule logout at " +
					logoutTime + " CTS" );

		DateTime time = nextLogoutDate( logoutTime );

		if( time == null )
		{
			ConsoleLogger.println( "WEEKEND: failed to determine the reschedule time" );
		} else
		{
			ConsoleLogger.println( "WEEKEND: logout rescheduled at " + time +
						" " + TimeOffsets.defaultZoneName() );
			scheduledTask = scheduleLogout( time );
		}
	}





	final void performLogout()
	{
		if( isReleased2() ) return;

		LogoutTime currentTime = new LogoutTime( this );

		CalendarClock calendar = CalendarClock.getLocalCalendar();
		try
		{
			calendar.setTimeInMillis(System.currentTimeMillis());
			currentTime.hour = calendar.getField(Calendar.HOUR_OF_DAY);
			currentTime.minute = calendar.getField(Calendar.MINUTE);
		} catch( Throwable x )
		{
			ErrorReporter.report( x, getClass(),
				"WeekendLogout - perform logout" );
		}

		CalendarClock.setLocalCalendar(calendar);

		ConsoleLogger.println( "WEEKEND: show the countdown to the scheduled logout" );
		// A false result, meaning the user pressed Cancel, skips the logout, shows the canceled
		// reason and schedules the next Sunday.
		if( ! showCountdownDialog() )
		{
			ConsoleLogger.println( "WEEKEND: the scheduled logout canceled: user intervention." );
			showReasonDialog( Messages.getMessage( "General", "id_weekend_logout_reason_canceled" ) );
			rescheduleLogout();
			return;
		}

		ConsoleLogger.println( "WEEKEND: perform the scheduled logout" );

		try
		{
			// The task that called this method is the pending one, so it is canceled and cleared
			// before logging off, leaving nothing pending.
			if( scheduledTask != null )
			{
				scheduledTask.cancelSafely();
				scheduledTask = null;
			}

			EventReporter.report( "Started running scheduled QST logout", getClass(), LogDestination.LOCAL );
			CVSApplication.getInstance().getWorkspacesFrame().processAction( "Scheduled log off" );
			EventReporter.report( "Scheduled QST logout completed", getClass(), LogDestination.LOCAL );
		} catch( Throwable x )
		{
			ErrorReporter.report( x, getClass(),
				"WeekendLogout - perform logout" );
		}
	}


	void showReasonDialog( final String reasonCode )
	{
		if( ! SwingUtils.isOnEventThread() )
		{
			// Off the event thread the call reposts itself through WeekendLogoutReasonTask and returns at once.
			SwingUtils.invokeLater( new WeekendLogoutReasonTask( this, reasonCode ) );
			return;
		}

		String msg = null;

		try
		{
			// The reason text is passed as the reason parameter of the localized message.
			HashMap params = new HashMap<>( 1 );
			params.put( "reason", reasonCode );
			msg = Messages.getMessage( "General", "id_weekend_logout_message", params );
		} catch( Throwable x )
		{
			ErrorReporter.report( x, getClass(),
				"Scheduled Logout - show the reason dialog" );
		}

		// A fixed English text with the reason filled in replaces a missing or failed localized
		// message.
		if( msg == null )
		{
			msg = "Logout disabled because of " + reasonCode + ".";
		}

		try
		{
			WorkspacesFrame frame = CVSApplication.getInstance().getWorkspacesFrame();


			MessageWindow dialog = new MessageWindow( msg, MessageWindow.warningLevel );
			dialog.setTitle( Messages.getMessage( "General", "id_weekend_logout_title" ) );
			dialog.buildContent( frame, true );
			dialog.destroy();
		} catch( Throwable x )
		{
			ErrorReporter.report( x, getClass(),
				"Weekend Logout - show the warning dialog" );
		}
	}



	/**
	 * Show countdown dialog. Blocks until the dialog is removed from the screen.
	 *
	 * @return true if user confirmed the logout, false otherwise 
	 */

	final boolean showCountdownDialog()
	{
		// Starts true, so an exception while showing the dialog lets the logout go ahead.
		boolean confirmed = true;

		if( ! SwingUtils.isOnEventThread() )
		{
			// Off the event thread, the same method runs again on the event thread through
			// WeekendLogoutConfirmTask, and this thread waits for it and takes its answer.
			WeekendLogoutConfirmTask task = new WeekendLogoutConfirmTask( this );
			SwingUtils.invokeAndWait( task );
			confirmed = task.getResult();
		} else
		{
		
			try
			{
				// Shown over the workspaces frame; a countdown that runs out counts as confirmed,
				// and Cancel counts as not confirmed.
				WeekendLogoutCountdownPanel dialog = 
					new WeekendLogoutCountdownPanel(logoutTime.hour, logoutTime.minute);
				dialog.showPopupOnTop(CVSApplication.getInstance().getWorkspacesFrame(),true);
				if (! dialog.isConfirmed()) {
					confirmed = false;
				}
				dialog.destroy();
			} catch( Throwable x )
			{
				ErrorReporter.report( x, getClass(),
					"Weekend Logout - show the warning dialog" );
			}
		}
			
		return( confirmed );
	}

}
