/*
 * Compares the two newest bars using all four readings. It requires exact equalities between pairs
 * of readings within each bar, plus ordering between the bars.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class DoubleTopPattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;
    private LowPrice closeSeries;
    private HighPrice openSeries;

    public DoubleTopPattern(SeriesAccessor dataSet)
    {
        super(dataSet);
        this.highSeries = new ClosePrice();
        this.lowSeries = new BarFirstValue();
        this.closeSeries = new LowPrice();
        this.openSeries = new HighPrice();
    }

    @Override
    public int barCount()
    {
        return 2;
    }

    @Override
    public boolean matches(Object input)
    {
        ObjectListView barsList = lastBars(input, 2);
        // Fewer than two bars means no match.
        if (barsList.size() < 2) {
            return false;
        }

        double lowOneBarAgo = this.lowSeries.value(barsList.get(1));
        double lowZeroBarsAgo = this.lowSeries.value(barsList.get(0));
        double highOneBarAgo = this.highSeries.value(barsList.get(1));
        double highZeroBarsAgo = this.highSeries.value(barsList.get(0));
        double closeOneBarAgo = this.closeSeries.value(barsList.get(1));
        double closeZeroBarsAgo = this.closeSeries.value(barsList.get(0));
        double openOneBarAgo = this.openSeries.value(barsList.get(1));
        double openZeroBarsAgo = this.openSeries.value(barsList.get(0));

        // Double.compare equality is exact: 0.0 and -0.0 differ, NaN equals NaN, and values that
        // differ only by rounding fail. The newest bar needs lowSeries above highSeries, with
        // lowSeries equal to openSeries and highSeries equal to closeSeries. The previous bar
        // needs highSeries above lowSeries, with the pairs swapped, and its lowSeries must lie
        // above the newest bar's.
        return lowZeroBarsAgo > highZeroBarsAgo && Double.compare(lowZeroBarsAgo, openZeroBarsAgo) == 0 &&
                Double.compare(highZeroBarsAgo, closeZeroBarsAgo) == 0 && lowOneBarAgo > lowZeroBarsAgo &&
                highOneBarAgo > lowOneBarAgo && Double.compare(highOneBarAgo, openOneBarAgo) == 0 &&
                Double.compare(lowOneBarAgo, closeOneBarAgo) == 0;
    }
}
