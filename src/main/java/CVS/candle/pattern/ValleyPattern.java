/*
 * Checks three bars using highSeries and lowSeries. The newest highSeries must be above the middle
 * one, the middle bar must have highSeries below lowSeries, and the oldest must have highSeries
 * above lowSeries and equal to the middle highSeries.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ValleyPattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;

    public ValleyPattern(SeriesAccessor dataSet)
    {
        super(dataSet);
        this.highSeries = new ClosePrice();
        this.lowSeries = new BarFirstValue();
    }

    @Override
    public int barCount()
    {
        return 2;
    }

    @Override
    public boolean matches(Object input)
    {
        ObjectListView barsList = lastBars(input, 3);
        // Fewer than three bars means no match.
        if (barsList.size() < 3) {
            return false;
        }

        double lowThreeBarsAgo = this.lowSeries.value(barsList.get(2));
        double lowOneBarAgo = this.lowSeries.value(barsList.get(1));
        double highThreeBarsAgo = this.highSeries.value(barsList.get(2));
        double highOneBarAgo = this.highSeries.value(barsList.get(1));

        // The entry at index 2 is the oldest read. Double.compare equality is exact, so middle and
        // oldest highSeries readings of 8 and 8 pass, while 8 and 8.0001 fail.
        return (this.highSeries.value(barsList.get(0)) > highOneBarAgo) && (highOneBarAgo < lowOneBarAgo) && (highThreeBarsAgo > lowThreeBarsAgo) && (Double.compare(highOneBarAgo, highThreeBarsAgo) == 0);
    }
}
