package CVS.util;

import CVS.LifecycleObject;

import java.util.Objects;

/**
 * Watches the event thread for the performance monitor: every second it posts a probe and measures
 * how long the probe waits before it runs. A wait of a second or more is low performance; the
 * monitor's observers are told when it starts and when it ends.
 */
class BundleContract extends LifecycleObject
{
    final PerformanceMonitor monitor;
    private final ProbeTask timer;
    private volatile boolean low;
    private volatile long postedAt;

    BundleContract(PerformanceMonitor monitor)
    {
        super();
        this.monitor = Objects.requireNonNull(monitor);
        this.timer = new ProbeTask(this);
        TimerRegistry.getInstance().getGroup("Performance").scheduleRepeating(timer, 1000L, 1000L);
    }

    @Override
    public void release()
    {
        if(isReleased2())
            return;
        timer.cancel();
        super.release();
    }

    public boolean isPerformanceLow()
    {
        return low;
    }

    /**
     * Posts a probe unless the last one is still waiting, whose wait then counts as it grows.
     */
    final void probe()
    {
        long posted = postedAt;
        if(posted != 0)
        {
            update((int) (System.currentTimeMillis() - posted));
            return;
        }
        postedAt = System.currentTimeMillis();
        ThreadSupport.invokeLater(new ProbeRun(this));
    }

    final void onProbeRun()
    {
        int waited = (int) (System.currentTimeMillis() - postedAt);
        postedAt = 0;
        update(waited);
    }

    private void update(int waited)
    {
        if(!low && waited >= 1000)
        {
            low = true;
            monitor.notifyLowPerformance(waited);
        }
        else if(low && waited < 1000)
        {
            low = false;
            monitor.notifyNormalPerformance(waited);
        }
    }

    static class ProbeTask extends ScheduledTask
    {
        final BundleContract owner;

        ProbeTask(BundleContract owner)
        {
            this.owner = owner;
        }

        @Override
        public void execute()
        {
            owner.probe();
        }
    }

    static class ProbeRun implements Runnable
    {
        final BundleContract owner;

        ProbeRun(BundleContract owner)
        {
            this.owner = owner;
        }

        @Override
        public void run()
        {
            owner.onProbeRun();
        }
    }
}
