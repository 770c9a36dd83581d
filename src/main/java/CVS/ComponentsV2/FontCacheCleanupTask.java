/*
 * Scheduled task that calls evictStale on its owning FontCache each time the timer runs it.
 */
package CVS.ComponentsV2;

import CVS.util.ScheduledTask;

import java.util.Objects;

class FontCacheCleanupTask extends ScheduledTask
{
	final FontCache cache; //owning cache instance

	FontCacheCleanupTask(FontCache fontCache)
	{
		Objects.requireNonNull(fontCache);

		this.cache = fontCache;
	}

	@Override
	public void execute()
	{
		cache.evictStale();
	}
}
