/*
 * An indexed bar list with a size, first and last bars, and lookup of a bar's index.
 */
package CVS.chart;

public interface SeriesCollection {
    int size();
    PriceBar get(int index);
    PriceBar first();
    PriceBar last();
    int indexOf(PriceBar pt);
}
