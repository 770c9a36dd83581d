/*
 * A timer task that drives one UpdateMonitor: each run flushes its perf log, which itself acts at
 * most once a minute, and then checks for a stalled update.
 */
package CVS.quotes;

import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

import java.util.Objects;

class MonitorTask extends ScheduledTask {

    final UpdateMonitor monitor;

    public MonitorTask(UpdateMonitor monitor) {
        super();
        Objects.requireNonNull(monitor);
        this.monitor = monitor;
        // Registers itself as repeating in the SRV timer group as soon as it is built, with both
        // timings set to 100 ms.
        TimerRegistry.getInstance().getGroup("SRV").attachRepeating(this, 100L, 100L);
    }

    @Override
    public void cancelSafely() {
        if (isCancelled())
            return;

        cancel();
        super.cancelSafely();
    }

    @Override
    public void execute() {
        monitor.flushPerfLog();
        monitor.checkDeadlock();
    }
}
