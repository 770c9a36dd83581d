package CVS.quotes.monitor;

import CVS.util.ScheduledTask;

class MonitorStopTask extends ScheduledTask
{
	MonitorStopTask(QuoteMonitorPanel owner) {
		if (owner == null) throw new NullPointerException();
		this.owner = owner;
	}
	
	/**
	 * Enables direct access to the outer class instance.
	 */
	final QuoteMonitorPanel owner;
	
	@Override
	public void execute()
	{
		// Clicks are accepted again, and the task removes itself from the panel's pending list
		// once it has run.
		owner.suppressClick = false;
		owner.pendingTasks.remove(this);
	}
}
