/*
 * Collects topics whose values changed and has an UpdateTask push them to the QelServer on a
 * repeating schedule. markDirty and the task share pendingTopics and values, guarded by lock.
 */
package app.rtd.topic;

import CVS.OperatingSystem;
import CVS.k.server.QelServer;
import CVS.excel.ExcelRegistry;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;

import java.util.HashSet;
import java.util.Hashtable;

public class TopicUpdater
{
	HashSet pendingTopics;
	Hashtable values = new Hashtable();

	private TimerGroup scheduler;
	private UpdateTask updateTask;
	QelServer listener;
	Object lock = new Object();

	public TopicUpdater(QelServer listener)
	{
		this.listener = listener;
		pendingTopics = new HashSet();
		scheduler = TimerRegistry.getInstance().getGroup( "QEL Controller Updater" );
		updateTask = null;
	}



	/**
	 * Restarts the schedule: first delay 200, then a period of 1000, except on Windows, where the
	 * throttle interval is clamped to 100..5000, e.g. 50 becomes 100 and 8000 becomes 5000.
	 */
	public void execute()
	{
		stop();

		updateTask = new UpdateTask(this);
		long delta = 1000;
		
		OperatingSystem os = OperatingSystem.detect();
		if( os==OperatingSystem.WINDOWS)
		{
			delta = Math.min( Math.max( ExcelRegistry.getThrottleInterval().longValue(), 100 ), 5000 );  
		}
		
		scheduler.scheduleRepeating( updateTask, 200, delta );
	}
	

	/**
	 * Does nothing unless a task is scheduled; stopping also drops pending topics, so changes
	 * marked before a restart are not broadcast.
	 */
	public void stop()
	{
		if ( updateTask != null )
		{
			scheduler.unscheduleTask(updateTask);
			updateTask = null;
			synchronized ( lock ){ pendingTopics.clear(); }
		}
	}
	
	public void markDirty(Topic topic)
	{
		synchronized ( lock ) { pendingTopics.add(topic); }
	}
}
