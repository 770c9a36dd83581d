/*
 * Checks once an hour for exchanges whose local time is in hour zero and passes them to a
 * listener. The constructor attaches a repeating ScheduleTask to the SRV timer group; each run
 * calls scheduleNextReload, which attaches a one-shot ReloadTask2 that later calls
 * reloadPerpetuals. That method builds a PerpetualsSnapshot via collectPerpetuals, notifies the
 * listener if the snapshot is not empty and then releases it. release cancels the hourly task and
 * clears the listener.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.AssetClass;
import CVS.contract.Exchange;
import CVS.contract.ExchangesData;
import CVS.util.CalendarClock;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.RandomSource2;
import CVS.util.StringBuilderPool;
import CVS.util.TimerRegistry;

import java.util.Calendar;
import java.util.Iterator;

class PerpetualsReloadScheduler extends LifecycleObject
{
	final static long		MILLIS_SECOND = 1000;
	final static long		MILLIS_MINUTE = 60 * MILLIS_SECOND;
	final static long		MILLIS_HOUR = 60 * MILLIS_MINUTE;

	
	private ReloadListener	listener;
	
	private ScheduleTask	reloadTask;	
	
	public PerpetualsReloadScheduler(ReloadListener listener)
	{
		this.listener = listener;
		
		// Launch the reload check once an hour.
		this.reloadTask = new ScheduleTask(this);

		// First check at the computed offset, then repeat hourly.
		TimerRegistry.getInstance().getGroup("SRV").attachRepeating(this.reloadTask, millisUntilReload(), MILLIS_HOUR);
    }
	
	public void release()
	{
		if (this.isReleased2())
			return;
		
		this.reloadTask.cancelSafely();
		
		this.listener = null;
		
		super.release();
	}
	
	/**
	 * Returns the delay to the next whole server-calendar hour, plus one hour when that is under
	 * 30 minutes, so the result is at least 30 and under 90 minutes. At 10:40 the next hour is 20
	 * minutes away, so 80 minutes is used; at 10:10 the 50 minutes stay. Returns 0 on any
	 * exception.
	 */
	private long millisUntilReload()
	{
		long interval = 0;
		
		try
		{
			long current = System.currentTimeMillis();
			
			CalendarClock serverCalendar = CalendarClock.getServerCalendar();

			serverCalendar.setTimeInMillis(current);
			serverCalendar.addToField(Calendar.HOUR_OF_DAY, 1);
			serverCalendar.setField(Calendar.MINUTE, 0);
			serverCalendar.setField(Calendar.SECOND, 0);
			serverCalendar.setField(Calendar.MILLISECOND, 0);
			
			long scheduledMillis = serverCalendar.getTimeInMillis();
			
			CalendarClock.setServerCalendar(serverCalendar);

			interval = scheduledMillis - current;
			
    		if (interval < MILLIS_HOUR >> 1)
    			interval += MILLIS_HOUR;
    		
			StringBuilder s = StringBuilderPool.borrow();

			s.append("Reload perpetuals will start in: ")
			.append(interval / MILLIS_HOUR)
			.append(" hours, ").append(interval % MILLIS_HOUR / MILLIS_MINUTE)
			.append(" minutes, ").append(interval % MILLIS_MINUTE / MILLIS_SECOND)
			.append(" seconds, ").append(interval % MILLIS_SECOND)
			.append(" milliseconds");
			
			ConsoleLogger.println(s.toString());
			
			StringBuilderPool.recycle(s);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "SRV - offset for perpetuals reload"); 
		}
		
		return interval;
	}
	
	final void scheduleNextReload()
	{
		try
		{
			RandomSource2 rn = RandomSource2.getInstance();
			
			// If nextInt(n) yields 0 to n-1, as java.util.Random does, this gives 60 to 299
			// seconds, then 60,000 to 299,999 ms after the millisecond jitter, so each hourly
			// check fires one reload 1 to 5 minutes later.
			long millis = (1 + rn.nextInt(4)) * 60 + rn.nextInt(60);
			millis *= 1000;
			millis += rn.nextInt(1000);
			
		   	ReloadTask2 task = new ReloadTask2(this);
		   	
			TimerRegistry.getInstance().getGroup("SRV").attachOnce(task, millis);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "SRV - schedule the reload task"); 
		}
	}
	
	final void reloadPerpetuals()
	{
		try
		{
			PerpetualsSnapshot snapshot = this.collectPerpetuals();
			
			StringBuilder s = StringBuilderPool.borrow();

			s.append("Reload perpetuals for: ");

			Iterator iter = snapshot.getPerpetuals().iterator();

			Exchange p;

			while (iter.hasNext())
			{
				p = (Exchange)iter.next();

				s.append(" ");
				s.append(p.getName());
			}

			ConsoleLogger.println(s.toString());
			
			StringBuilderPool.recycle(s);
			
			// Read once into a local so a release that clears the field between the null check and
			// the call cannot cause a NullPointerException.
			ReloadListener listener = this.listener;
			
			if (listener != null && snapshot.getPerpetuals().size() > 0)
				listener.onReload(snapshot);
			
			// The listener only has the snapshot for the duration of onReload, since it is
			// released right after.
			snapshot.release();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "SRV - perform the perpetuals reload"); 
		}
	}
	
	/**
	 * Only exchanges found for the COM asset class whose local hour is zero are kept; a failure
	 * part way through is reported and the exchanges gathered so far are still returned.
	 */
	private PerpetualsSnapshot collectPerpetuals()
	{
		PerpetualsSnapshot snapshot = new PerpetualsSnapshot();
		
		try
		{
			ExchangesData exchangesManager = ExchangesData.getInstance();
			
			Iterator iter = exchangesManager.iterateExchanges();
			String code;
			
			Exchange exchange;
			
			while (iter.hasNext())
			{
				code = (String)iter.next();
				
				exchange = exchangesManager.findExchangeByType(code, AssetClass.COM);
				
				if (exchange == null || !this.needsReload(exchange))
					continue;
				
				snapshot.addPerpetual(exchange);
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "SRV - determine exchanges for the perpetuals reload"); 
		}
		
		return snapshot;
	}
	
	private boolean needsReload(Exchange exchange)
	{
		boolean needs = false; 
		
		if (exchange != null)
		{
			long clockTime = exchange.getLocalTime();
			
			CalendarClock serverCalendar = CalendarClock.getServerCalendar();
			
			serverCalendar.setTimeInMillis(clockTime);
			
			int hour = serverCalendar.getField(Calendar.HOUR_OF_DAY);
			
			CalendarClock.setServerCalendar(serverCalendar);

			needs = (hour == 0);
		}
		
		return needs;
	}
}
