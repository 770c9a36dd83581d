/*
 * Applies one ScalingSettings to every overlay of the owner's chart, in list order.
 */
package CVS.chart;

import CVS.collections.ObjectListView;

public class SeriesUpdater {
    final DrawGroup owner;

    public SeriesUpdater(DrawGroup owner) {
        super();
        this.owner = owner;
    } // ()

    /**
     * Every overlay gets the same scaling, and staticSeries goes straight to setAutoResize.
     */
    public void updateSeries(ScalingSettings settings, boolean staticSeries) {
        ObjectListView series = owner.chart.getOverlayItems();
        for (int i = 0; i < series.size(); i++) {
            ChartOverlay series1 = (ChartOverlay)series.get(i);
            series1.getPosition().copyFrom(settings);
            // This call comes after copyFrom, so the given flag replaces whatever auto-resize
            // value the copy set.
            series1.getPosition().setAutoResize(staticSeries);
        }
    } // updateSeries()

}
