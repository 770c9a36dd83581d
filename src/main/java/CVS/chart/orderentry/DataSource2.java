/*
 * Declares access to a series of PriceBar items by position, by time or by range, plus the
 * settings, colors, state flags and chart the series is drawn with.
 */
package CVS.chart.orderentry;

import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.PriceBar;
import CVS.quotes.QuoteModel;

public interface DataSource2 {

    boolean isEmpty();

    int getCount();

    PriceBar getItem(int index);

    PriceBar getLast();

    PriceBar getFirst();

    int indexOf(PriceBar bar);

    PriceBar getByTime(long time);

    PriceBar getRange(long time, int offset, int length);

    SeriesAccessor getSettings();

    QuoteModel getColors();

    StateFlags getFlags();

    AbstractChart getDrawState();

}
