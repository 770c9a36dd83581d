/*
 * Listens for changes to the underlying chart that ImpliedVolatility builds. Only a single-bar
 * update has any effect: it moves the owner's own chart to its first point so that chart redraws.
 * All other events are ignored.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.DataSetListener;
import CVS.chart.PriceBar;

import java.util.Objects;
import java.util.Vector;

class ImpliedVolListener implements DataSetListener {
    final ImpliedVolatility owner;

    ImpliedVolListener(ImpliedVolatility p) {
        Objects.requireNonNull(p);
        owner = p;
    }

    @Override
    public void onChanged() {
    }

    // An update in the underlying chart refreshes the indicator's own chart
    @Override
    public void onBarUpdated(PriceBar data) {
        AbstractChart context = owner.dataSet;
        // Updates that arrive while the owner has no chart assigned are dropped.
        if (context == null) {
            return;
        }
        // Casts the first element of the start-time series to a PriceBar, so that series is
        // assumed to hold PriceBar values.
        context.setCurrentPoint((PriceBar) context.getStartTime()
                .getFirst());
    }

    @Override
    public void onBarsUpdated(Vector data) {
    }

    @Override
    public void onBarAdded(PriceBar data) {
    }

    @Override
    public void onBarsAdded(Vector data) {
    }

    @Override
    public void onBarRemoved(PriceBar data) {
    }

    @Override
    public void onBarsRemoved(Vector data) {
    }

    @Override
    public void onBarReplaced(PriceBar data) {
    }
}
