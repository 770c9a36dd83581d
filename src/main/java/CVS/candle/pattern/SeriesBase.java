package CVS.candle.pattern;

import CVS.chart.core.DataSet;

public class SeriesBase {

    protected DataSet series;

    /**
     * Leaves series null; only fit for subclasses that never read series.
     */
    public SeriesBase() {
        this.series = null;
    }

    public SeriesBase(DataSet ss) {
        this.series = ss;
    }

    public DataSet getSeries() {
        return this.series;
    }

}
