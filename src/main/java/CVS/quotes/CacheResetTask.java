/*
 * Scheduled task that asks its PriceGrowthApi to empty the growth and chart caches each time the
 * timer runs it.
 */
package CVS.quotes;

import CVS.util.ScheduledTask;

import java.util.Objects;

class CacheResetTask extends ScheduledTask {

    final PriceGrowthApi owner;

    CacheResetTask(PriceGrowthApi owner) {
        super();
        this.owner = owner;
        Objects.requireNonNull(owner);
    }

    @Override
    public void execute() {
        owner.clearCaches();
    }
}
