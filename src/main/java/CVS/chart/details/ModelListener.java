package CVS.chart.details;

import CVS.chart.DataSetListener;
import CVS.chart.PriceBar;

import java.util.Vector;

/**
 * Listens to the bars of the chart controller and schedules the matching notification on the
 * owner: added bars are shown, removed bars hidden, changed bars refreshed, and a change of the
 * whole series reloads.
 */
class ModelListener implements DataSetListener {
    final ChartDataBinder owner;

    ModelListener(ChartDataBinder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onChanged() {
        owner.scheduleReload();
    }

    @Override
    public void onBarUpdated(PriceBar pt) {
        owner.scheduleRefreshData(pt);
    }

    @Override
    public void onBarRemoved(PriceBar pt) {
        owner.scheduleHideData(pt);
    }

    @Override
    public void onBarAdded(PriceBar pt) {
        owner.scheduleShowData(pt);
    }

    @Override
    public void onBarsAdded(Vector pts) {
        for (int i = 0; i < pts.size(); i++)
            owner.scheduleShowData((PriceBar) pts.get(i));
    }

    @Override
    public void onBarsUpdated(Vector changedPoints) {
        for (int i = 0; i < changedPoints.size(); i++)
            owner.scheduleRefreshData((PriceBar) changedPoints.get(i));
    }

    @Override
    public void onBarsRemoved(Vector pts) {
        for (int i = 0; i < pts.size(); i++)
            owner.scheduleHideData((PriceBar) pts.get(i));
    }

    @Override
    public void onBarReplaced(PriceBar pt) {
        owner.scheduleRefreshData(pt);
    }
}
