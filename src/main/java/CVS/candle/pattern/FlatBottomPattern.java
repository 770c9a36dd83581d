/*
 * Looks at the two newest bars. The newest needs highSeries below lowSeries. The previous needs
 * highSeries above lowSeries, lowSeries exactly equal to closeSeries, and highSeries different
 * from openSeries.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class FlatBottomPattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;
    private HighPrice openSeries;
    private LowPrice closeSeries;

    public FlatBottomPattern(SeriesAccessor dataSet)
    {
        super(dataSet);
        this.highSeries = new ClosePrice();
        this.lowSeries = new BarFirstValue();
        this.openSeries = new HighPrice();
        this.closeSeries = new LowPrice();
    }

    @Override
    public int barCount()
    {
        return 1;
    }

    @Override
    public boolean matches(Object input)
    {
        // Two bars are read even though barCount reports 1; with only one available the method
        // returns false.
        ObjectListView barsList = lastBars(input, 2);
        if (barsList.size() < 2) {
            return false;
        }

        double lowOneBarAgo = this.lowSeries.value(barsList.get(1));
        double highOneBarAgo = this.highSeries.value(barsList.get(1));
        double openOneBarAgo = this.openSeries.value(barsList.get(1));
        double closeOneBarAgo = this.closeSeries.value(barsList.get(1));
        double lowZeroBarsAgo = this.lowSeries.value(barsList.get(0));

        // Example: previous (high, low, open, close) = (12, 10, 11, 10) and newest high 9, low 11
        // match; a previous open of 12 fails the final inequality.
        return this.highSeries.value(barsList.get(0)) < lowZeroBarsAgo && highOneBarAgo > lowOneBarAgo && Double.compare(lowOneBarAgo, closeOneBarAgo) == 0 && Double.compare(highOneBarAgo, openOneBarAgo) != 0;
    }
}
