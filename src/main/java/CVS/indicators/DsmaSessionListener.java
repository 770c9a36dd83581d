package CVS.indicators;

import CVS.chart.DataSetListener;
import CVS.chart.PriceBar;

import java.util.Objects;
import java.util.Vector;

/**
 * Listens on the chart of a DailySimpleMovingAverage. A bar that is added or updated refreshes the points of its
 * session; all other events are ignored.
 */
class DsmaSessionListener implements DataSetListener {
    final DailySimpleMovingAverage owner;

    DsmaSessionListener(DailySimpleMovingAverage owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onChanged() {
    }

    @Override
    public void onBarUpdated(PriceBar bar) {
        owner.updateFromLastSession(bar);
    }

    @Override
    public void onBarsUpdated(Vector bars) {
    }

    @Override
    public void onBarAdded(PriceBar bar) {
        owner.updateFromLastSession(bar);
    }

    @Override
    public void onBarsAdded(Vector bars) {
    }

    @Override
    public void onBarRemoved(PriceBar bar) {
    }

    @Override
    public void onBarsRemoved(Vector bars) {
    }

    @Override
    public void onBarReplaced(PriceBar bar) {
        owner.updateFromLastSession(bar);
    }
}
