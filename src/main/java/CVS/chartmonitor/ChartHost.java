package CVS.chartmonitor;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Holds the charts and indicators of a ChartRegistry that nobody uses any more for one minute
 * before they are released, so that a chart asked for again meanwhile is revived instead of
 * rebuilt. Runs on the default timer group and releases the entries whose minute has passed.
 */
class ChartHost extends ScheduledTask {

    final ChartRegistry owner;
    private ObjectList pending = new ObjectList(1);

    public ChartHost(ChartRegistry owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    public synchronized void scheduleChartRelease(String description, ChartEntry entry) {
        pending.add(new ChartTimedEntry(this, description, entry));
    }

    // The chart name is kept so that the chart reference the indicator holds can be dropped when
    // the indicator is released.
    public synchronized void scheduleIndicatorRelease(String description, String chartName, IndicatorEntry entry) {
        pending.add(new IndicatorTimedEntry(this, description, chartName, entry));
    }

    // Returns the pending chart of that description, which is then no longer released, or null.
    public synchronized ChartEntry takePendingChart(String description) {
        ExpiringEntry entry = take(description, ChartTimedEntry.class);
        return entry == null ? null : ((ChartTimedEntry) entry).getChartEntry();
    }

    public synchronized IndicatorEntry takePendingIndicator(String description) {
        ExpiringEntry entry = take(description, IndicatorTimedEntry.class);
        return entry == null ? null : ((IndicatorTimedEntry) entry).getIndicator();
    }

    private ExpiringEntry take(String key, Class type) {
        for (int i = 0; i < pending.size(); i++) {
            ExpiringEntry entry = (ExpiringEntry) pending.get(i);
            if (type.isInstance(entry) && entry.getKey().equals(key)) {
                pending.removeIdentity(entry);
                return entry;
            }
        }
        return null;
    }

    // Releases the expired entries.
    @Override
    public void execute() {
        ObjectList expired = new ObjectList(1);
        synchronized (this) {
            for (int i = pending.size() - 1; i >= 0; i--) {
                ExpiringEntry entry = (ExpiringEntry) pending.get(i);
                if (entry.isExpired()) {
                    pending.removeIdentity(entry);
                    expired.add(entry);
                }
            }
        }
        for (int i = 0; i < expired.size(); i++) {
            releaseEntry((ExpiringEntry) expired.get(i), true);
        }
        expired.release();
    }

    // Releases every pending entry at once; the registry calls this when it is released itself.
    public void flushPending() {
        ObjectList all;
        synchronized (this) {
            all = pending;
            pending = new ObjectList(1);
        }
        for (int i = 0; i < all.size(); i++) {
            releaseEntry((ExpiringEntry) all.get(i), false);
        }
        all.release();
        cancelSafely();
    }

    private void releaseEntry(ExpiringEntry entry, boolean dropChartReference) {
        try {
            if (entry instanceof ChartTimedEntry) {
                owner.releaseChart(((ChartTimedEntry) entry).getChartEntry());
            } else {
                IndicatorTimedEntry timed = (IndicatorTimedEntry) entry;
                IndicatorEntry indicator = timed.getIndicator();
                owner.releaseIndicator(indicator.getChart());
                indicator.release();
                if (dropChartReference) {
                    owner.unregisterChart(timed.getName());
                }
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "release " + entry.getKey());
        }
    }
}
