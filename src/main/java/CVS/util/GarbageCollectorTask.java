package CVS.util;

import CVS.GeneralSettings;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Task which runs the Garbage Collector
 * based on the time interval
 */
class GarbageCollectorTask extends ScheduledTask {

    private AtomicLong intervalMillis;

    /**
     * True if a cancel request has been issued.
     */
    private boolean cancelRequested = false;

    private AtomicLong lastRun;

    final GcInvoker gcInvoker;

    public GarbageCollectorTask(GcInvoker gcInvoker) {
        super();
        Objects.requireNonNull(gcInvoker);
        this.gcInvoker = gcInvoker;

        // The setting is in seconds. For example, 30 becomes 30000 ms below.
        int gcInterval = (Integer) GeneralSettings.getInstance().getGcSettings().getProperty("GC Interval Time").getValue();

        this.intervalMillis = new AtomicLong(gcInterval * 1000);
        this.lastRun = new AtomicLong(System.currentTimeMillis());

        TimerGroup group = TimerRegistry.getInstance().getDefaultGroup();
        long period = 1000L;
        // Ticks every second, and execute skips until intervalMillis has passed since lastRun.
        // The interval therefore takes effect with one-second resolution.
        group.scheduleRepeating(this, period, period);
    }

    @Override
    public void cancelSafely() {
        // Calls after the first one are ignored.
        if (cancelRequested) {
            return;
        }
        cancelRequested = true;
        cancel();
    }

    @Override
    public void execute() {

        synchronized (this) {
            // lastRun changes only through markRun. This method does not update it.
            if ((System.currentTimeMillis() - lastRun.get()) < intervalMillis.get()) {
                return;
            }
        }

        try {
            gcInvoker.collect();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "CVSGarbageCollector.GCTask.execute() - ");
        }
    }

    void setIntervalSeconds(int interval) {
        int newValue = interval * 1000;
        if (newValue != intervalMillis.get()) {
            intervalMillis.set(newValue);
        }
    }

    final void markRun() {
        lastRun.set(System.currentTimeMillis());
    }
}
