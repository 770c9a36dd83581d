package CVS.H.chart.overlay;

import CVS.chart.PriceBar;
import CVS.util.RunnableTask;

import javax.swing.SwingUtilities;

/**
 * Computes the summary stats of one selected bar off the event thread, then shows them in the
 * panel's grid on the event thread. A panel released meanwhile gets nothing.
 */
class LegChangeListener extends RunnableTask {

    private final TradeStatsPanel owner;
    private final PriceBar bar;

    LegChangeListener(TradeStatsPanel owner, PriceBar bar) {
        this.owner = owner;
        this.bar = bar;
    }

    @Override
    protected void execute() {
        if (owner.isReleased2())
            return;
        final TradeStatsPanel.BarStats stats = owner.computeStats(bar);
        SwingUtilities.invokeLater(() -> {
            if (!owner.isReleased2())
                owner.showStats(stats);
        });
    }
}
