/*
 * A scheduled task whose every execution asks its ChartCache, which must be non-null, to evict
 * expired entries.
 */
package app.chart;

import CVS.util.ScheduledTask;

import java.util.Objects;

class CacheCleaner extends ScheduledTask {

    final ChartCache cache;

    CacheCleaner (ChartCache c) {
        Objects.requireNonNull(c);
        cache = c;
    }

    @Override
    public void execute() {
        cache.evictExpired();
    }
}
