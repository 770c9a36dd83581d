/*
 * Holds the SeriesAccessor that subclasses read through the series field; the no-argument
 * constructor leaves it null.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;

public class SeriesBase {

    protected SeriesAccessor series;

    public SeriesBase() {
        this.series = null;
    }

    public SeriesBase(SeriesAccessor ss) {
        this.series = ss;
    }

    public SeriesAccessor getSeries() {
        return this.series;
    }

}
