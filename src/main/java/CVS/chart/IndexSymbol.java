package CVS.chart;

import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

import java.util.Objects;

/**
 * Timer of the countdown to bar close: every second it shows the time left until the last bar of
 * the chart closes. It runs until the countdown stops it, so a new bar restarts the count.
 */
class IndexSymbol extends ScheduledTask {
    final BarCloseCountdown owner;
    final AbstractChart chart;

    IndexSymbol(BarCloseCountdown owner, AbstractChart chart) {
        this.owner = Objects.requireNonNull(owner);
        this.chart = chart;
    }

    void start() {
        TimerRegistry.getInstance().getDefaultGroup().schedule(this, 0L, 1000L);
    }

    @Override
    public void execute() {
        if (isCancelled() || chart == null) return;

        long remaining = 0;
        PriceBar last = chart.getBars() == null ? null : chart.getBars().last();
        if (last != null) {
            long barLength = owner.intervalMillis(BarCloseCountdown.getSeriesName(chart));
            remaining = last.timestamp + barLength - System.currentTimeMillis();
        }
        owner.setCountdownText(owner.formatRemaining(Math.max(remaining, 0)));
    }
}
