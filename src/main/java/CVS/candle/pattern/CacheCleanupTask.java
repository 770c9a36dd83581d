package CVS.candle.pattern;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Represents task used for removing of unused options
 */
class CacheCleanupTask extends ScheduledTask {
	/**
	 * Cache for cleanup
	 */
	final OptionChartCache cache;

	/**
	 * Constructor
	 * @param cache Cache to clean
	 */
	CacheCleanupTask(OptionChartCache cache) {
		// Every task must have a cache to clean.
		super();
		Objects.requireNonNull(cache);
		this.cache  = cache;
	}

	/**
	 * Executes task: removes unused OptionChart
	 */
	@Override
	public void execute() {
		// Called by the timer on each repeat. It does nothing once the cache is released.
		this.cache.removeOldEntries();
	}
}
