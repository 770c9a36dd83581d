/*
 * Matches when two consecutive bars swap the order of their highSeries (ClosePrice) and lowSeries
 * (BarFirstValue) readings while their ranges still overlap.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class CrossoverPattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;

    public CrossoverPattern(SeriesAccessor dataSet)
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
        ObjectListView barsList = lastBars(input, 2);
        if (barsList.size() < 2) {
            return false;
        }

        double lowOneBarAgo = this.lowSeries.value(barsList.get(1));
        double lowZeroBarsAgo = this.lowSeries.value(barsList.get(0));
        double highOneBarAgo = this.highSeries.value(barsList.get(1));
        double highZeroBarsAgo = this.highSeries.value(barsList.get(0));

        // Example: previous high 12, low 10; current low 11. A current high of 9 fails the last
        // test (10<9), while 10.5 passes all four (12>10, 10.5<11, 12>11, 10<10.5).
        return highOneBarAgo > lowOneBarAgo && highZeroBarsAgo < lowZeroBarsAgo && highOneBarAgo > lowZeroBarsAgo && lowOneBarAgo < highZeroBarsAgo;
    }
}
