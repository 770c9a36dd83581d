package CVS.quotes.monitor;

/**
 * Schedules the report emails of the quote monitor.
 */
interface SendTimer
{
	/** Starts a new timer that fires after the configured interval and then repeats. */
	void scheduleNext();

	/** True while the current time lies inside the configured sending window. */
	boolean isActive();
}
