package CVS.chart;

import CVS.collections.ObjectListView;

public class SeriesUpdater {
    final ChartPanel owner;

    public SeriesUpdater(ChartPanel owner) {
        super();
        this.owner = owner;
    } // ()

    /**
     * Every series gets the same scaling, and staticSeries goes straight to setAutoResize. Each
     * element must be a SeriesDef or the cast fails.
     */
    public void updateSeries(ScalingSettings settings, boolean staticSeries) {
        ObjectListView series = owner.chart.getSeries();
        for (int i = 0; i < series.size(); i++) {
            SeriesDef series1 = (SeriesDef)series.get(i);
            series1.getPosition().setScaling(settings);
            series1.getPosition().setAutoResize(staticSeries);
        }
    } // updateSeries()

}
