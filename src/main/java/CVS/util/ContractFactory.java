package CVS.util;

import CVS.LifecycleObject;

import java.util.Objects;

/**
 * Watches the timers for the performance monitor: a task due every second measures how late it
 * runs. Running a second or more late is low performance; the monitor's observers are told when
 * it starts and when it ends.
 */
class ContractFactory extends LifecycleObject
{
    final PerformanceMonitor monitor;
    private final LatenessTask timer;
    private volatile boolean low;

    ContractFactory(PerformanceMonitor monitor)
    {
        super();
        this.monitor = Objects.requireNonNull(monitor);
        this.timer = new LatenessTask(this);
        TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(timer, 1000L, 1000L);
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

    final void update(int late)
    {
        if(!low && late >= 1000)
        {
            low = true;
            monitor.notifyLowPerformance(late);
        }
        else if(low && late < 1000)
        {
            low = false;
            monitor.notifyNormalPerformance(late);
        }
    }

    static class LatenessTask extends ScheduledTask
    {
        final ContractFactory owner;
        private long due = System.currentTimeMillis() + 1000L;

        LatenessTask(ContractFactory owner)
        {
            this.owner = owner;
        }

        @Override
        public void execute()
        {
            long now = System.currentTimeMillis();
            owner.update((int) Math.max(0, now - due));
            due = now + 1000L;
        }
    }
}
