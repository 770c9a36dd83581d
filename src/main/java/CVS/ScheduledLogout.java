/*
 * Schedules a single logout at 16:30 local time and, when it fires, either performs it or explains
 * why it cannot. The constructor computes the delay and attaches a ScheduledLogoutTask once to the
 * default timer group. That task calls isLogoutAllowed and then either logs off or calls
 * showReasonDialog. release cancels the pending task.
 */
package CVS;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryAPI;
import CVS.contingency4.ContingencyUtils;
import CVS.order.TradingMode;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogDestination;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import CVS.workspace.WorkspacesFrame;

import java.util.Calendar;
import java.util.Date;

/**
 * Handle scheduled Logout
 */

class ScheduledLogout extends LifecycleObject
{

	private ScheduledLogoutTask logoutTask;
	
	/**
	 * Schedules the logout at 16:30 today, or tomorrow when that time has passed.
	 */
	public ScheduledLogout()
	{
		super();
		long now = System.currentTimeMillis();
		long scheduledTime;
		CalendarClock calendar = CalendarClock.getLocalCalendar();
		// A pooled calendar keeps the time its last user moved it to.
		calendar.setTimeInMillis( now );
		calendar.setField( Calendar.HOUR_OF_DAY, 16 );
		calendar.setField( Calendar.MINUTE, 30 );
		calendar.setField( Calendar.SECOND, 0 );
		calendar.setField( Calendar.MILLISECOND, 0 );
		// Example: at 17:00 today's 16:30 has passed, so a day is added and the delay is 23.5
		// hours; at 09:00 the delay is 7.5 hours.
		scheduledTime = calendar.getTimeInMillis();
		if( scheduledTime < now ){
			calendar.addToField( Calendar.DAY_OF_MONTH,  1 );
			scheduledTime = calendar.getTimeInMillis();
		}
		
		Date date = calendar.getTime();
		CalendarClock.setLocalCalendar(calendar);
		EventReporter.report("Schedule QST logout @ " + date, getClass(), LogDestination.LOCAL);
		logoutTask = new ScheduledLogoutTask(this);
		TimerRegistry.getInstance().getDefaultGroup().attachOnce( logoutTask, scheduledTime - now);
	}


	@Override
	public void release()
	{
		// Returns at once when already released, without canceling the task again.
		if( isReleased2() ) return;

		logoutTask.cancelSafely();

		super.release();
	}
	
	/**
	 * Check that it is possible to perform scheduled logout right now.
	 * 
	 * @return true if it is possible to perform the logout, false otherwise.
	 */

	final boolean isLogoutAllowed()
	{
		// The answer starts true and stays true when no order entry API instance exists or when
		// reading contingencies throws, so only an active contingency that is found blocks the
		// logout.
		boolean permitted = true;

		try
		{
			OrderEntryAPI oea = OrderEntryAPI.getInstance();
			if( oea != null )
			{
				permitted = ! ContingencyUtils.hasActiveContingency( oea.getContingencies( TradingMode.LIVE ) );
				if( permitted )
				{
					// Paper contingencies are checked only when no live contingency is active.
					permitted = ! ContingencyUtils.hasActiveContingency( oea.getContingencies( TradingMode.PAPER ) );
				}
			}
		} catch( Throwable x )
		{
			ErrorReporter.report( x, getClass(),
				"Scheduled Logout - determine if the forced logout can be performed" );
		}

		return( permitted );
	}


	final void showReasonDialog()
	{
		// Called off the event thread, it reposts itself through ScheduledLogoutDialogTask and
		// returns at once.
		if( ! SwingUtils.isOnEventThread() )
		{
			SwingUtils.invokeLater( new ScheduledLogoutDialogTask(this) );
			return;
		}

		String msg = null;

		try
		{
			msg = Messages.getMessage( "General", "id_scheduled_logout_reason" );
		} catch( Throwable x )
		{
			ErrorReporter.report( x, getClass(),
				"Scheduled Logout - show the reason dialog" );
		}

		// A fixed English text replaces a missing or failed localized message.
		if( msg == null )
		{
			msg = "Logout disabled because of an active contingency.";
		}

		try
		{
			WorkspacesFrame frame = CVSApplication.getInstance().getWorkspacesFrame();

			MessageWindow dialog = new MessageWindow( msg );
			dialog.setTitle( Messages.getMessage( "General", "id_scheduled_logout_title" ) );
			dialog.buildContent( frame, true );
			dialog.destroy();
		} catch( Throwable x )
		{
			ErrorReporter.report( x, getClass(),
				"Scheduled Logout - show the reason dialog" );
		}
	}

}
