/*
 * Scheduled task bound to one PriceCache; each run calls removeExpired on it. PriceCache attaches
 * the task on its first put and cancels it on release.
 */
package CVS.orderentry.plengine.state;

import CVS.util.ScheduledTask;

import java.util.Objects;

class CacheCleanupTask extends ScheduledTask {

    final PriceCache owner;

    CacheCleanupTask(PriceCache cache) {
        super();
        Objects.requireNonNull(cache);
        this.owner = cache;
    }

    @Override
    public void execute() {
        this.owner.removeExpired();
    }
}
