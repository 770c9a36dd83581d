package CVS.collections;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Scheduled task that drives the cache's clock, expiry purge and growth.
 */
class CacheCleanupTask extends ScheduledTask {
	final ExpiringDoubleCache cache; // package access for ExpiringDoubleCache
	
	CacheCleanupTask(ExpiringDoubleCache cache) {
		super();
		this.cache = Objects.requireNonNull(cache);
	}

	@Override
	public void execute() {
		cache.refresh(); // package access to ExpiringDoubleCache
	}
}
