/*
 * Schedules the repeating email report timer and checks whether the current time of day falls
 * inside the configured sending window. scheduleNext reads the interval in minutes from the
 * owner's settings, restarts the owner, and then schedules the owner's timer. The same value is
 * used for both the delay and the period.
 */
package CVS.quotes.monitor;

import CVS.util.DateTime;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;

import java.util.logging.Level;

/**
 * When the report scheduler is enabled, this timer schedules the send-email event according to the current configured interval.
 */
class EmailSendScheduler implements SendTimer
{
	EmailSendScheduler(EmailReportScheduler owner) {
		if (owner == null) throw new NullPointerException();
		this.owner = owner;
	}
	
	/**
	 * Enables direct access to the outer class instance.
	 */
	final EmailReportScheduler owner;
	
	@Override
	public void scheduleNext()
	{
		// The Interval_Minutes property must hold an Integer, because the cast fails for any other
		// type.
		int interval = ((Integer) owner.config.getSettings().getProperty("Interval_Minutes").getValue()).intValue();
		this.owner.restart();
	    TimerGroup tg = TimerRegistry.getInstance().getDefaultGroup();
	    EmailReportScheduler.LOG.log(Level.INFO, "will send email after " + interval + " minutes");
	    // Minutes are turned into milliseconds with long arithmetic. For example, 15 minutes gives
	    // 15*60*1000 = 900000 ms for both the first delay and each repeat.
	    tg.scheduleRepeating(this.owner.timer, ((long) interval * 60L * 1000L), ((long) interval * 60L * 1000L));
	}
	
	@Override
	public boolean isActive()
	{
		boolean active;
		DateTime currentTime = new DateTime();
		// The start and end timestamps are kept as strings and parsed to long. A string that is
		// not numeric throws NumberFormatException.
		long tm = Long.parseLong(owner.config.getStartTimestamp());
		DateTime settingsStartTime = new DateTime(tm);
		tm = Long.parseLong(owner.config.getEndTimestamp());
		DateTime settingsEndTime = new DateTime(tm);
		
		// An AM/PM value of 1 means afternoon.
		int dayTarget = currentTime.getHour()*60 + currentTime.getMinute();
		if(currentTime.getAmPm() == 1)
		{
			dayTarget = dayTarget + 12*60;		
		}
		
		int dayStart = settingsStartTime.getHour()*60 + settingsStartTime.getMinute();
		if(settingsStartTime.getAmPm() == 1)
		{
			dayStart = dayStart + 12*60;		
		}
		
		int dayEnd = settingsEndTime.getHour()*60 + settingsEndTime.getMinute();
		if(settingsEndTime.getAmPm() == 1)
		{
			dayEnd = dayEnd + 12*60;		
		}		
		// Both bounds are exclusive, so the exact start or end minute counts as outside. When the
		// start is later than the end, the window is never active.
		active =  (dayStart < dayTarget) && (dayEnd > dayTarget);
		if (!active)
		{
			EmailReportScheduler.LOG.info("Can't send email, wrong times, actual time " + dayTarget + ", start: " + dayStart + ", end: " + dayEnd);
		}
		
		return active;
	}
}
