package CVS.chainpanel;

import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

/**
 * Watches a QCCB configuration: when its last-modified stamp moves (filters, trading months,
 * chains or strategy types changed), the listener is told that the contracts changed.
 */
class ConfigWatcher extends ScheduledTask {

    /**
     * How often, in milliseconds, the configuration stamp is compared.
     */
    private static final long PERIOD = 500L;

    private ContractListener listener;

    private QccbConfig config;

    private long lastSeen;

    ConfigWatcher(final ContractListener listener, final QccbConfig config) {
        this.listener = listener;
        this.config = config;
        this.lastSeen = config.getLastModified();
        TimerRegistry.getInstance().getDefaultGroup().schedule(this, PERIOD, PERIOD);
    }

    @Override
    public void execute() {
        try {
            final QccbConfig cfg = this.config;
            final ContractListener l = this.listener;
            if (cfg == null || l == null) return;
            final long stamp = cfg.getLastModified();
            if (stamp == lastSeen) return;
            lastSeen = stamp;
            l.onContractsChanged();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - configuration watcher - check");
        }
    }

    /**
     * Stops watching.
     */
    public void release() {
        cancelSafely();
        listener = null;
        config = null;
    }
}
