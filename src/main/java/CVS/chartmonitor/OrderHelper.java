package CVS.chartmonitor;

import CVS.chart.PairListener;
import CVS.chart.PlotItem;

import java.util.Objects;

/**
 * Listens to the data view of a registered chart: when the chart shows another data view, the
 * indicators on it are computed again.
 */
class OrderHelper implements PairListener {

    final ChartEntry owner;

    OrderHelper(ChartEntry owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onPairChanged(PlotItem previous, PlotItem current) {
        owner.notifyDataViewChanged(current);
    }
}
