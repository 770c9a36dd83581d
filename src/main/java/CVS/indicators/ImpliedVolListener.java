package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.core.DataSetListener;
import CVS.chart.core.PriceBar;

import java.util.Objects;
import java.util.Vector;

/**
 * Listens on the underlying chart. Only single-point updates are acted on, and all other events
 * are ignored.
 */
class ImpliedVolListener implements DataSetListener {
    final ImpliedVolatility owner;

    ImpliedVolListener(ImpliedVolatility p) {
        Objects.requireNonNull(p);
        owner = p;
    }

    @Override
    public void onDataReset() {
    }

    // An update in the underlying chart refreshes the indicator's own chart
    @Override
    public void onPointUpdated(PriceBar data) {
        AbstractChart context = owner.dataSet;
        // Before a data set is assigned there is no chart to refresh.
        if (context == null) {
            return;
        }
        context.setCurrentPoint((PriceBar) context.getStartTime()
                .getFirst());
    }

    @Override
    public void onPointsUpdated(Vector data) {
    }

    @Override
    public void onPointAdded(PriceBar data) {
    }

    @Override
    public void onPointsAdded(Vector data) {
    }

    @Override
    public void onPointRemoved(PriceBar data) {
    }

    @Override
    public void onPointsRemoved(Vector data) {
    }

    @Override
    public void onLastPointUpdated(PriceBar data) {
    }
}
