/*
 * Checks six bars from lastBars using only highSeries and lowSeries readings. Index 5, the oldest,
 * must have highSeries above lowSeries. Indices 4, 2, 1 and 0 must have highSeries below
 * lowSeries. Index 3 is judged only through the smaller of its two readings.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class SixBarReversalPattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;

    public SixBarReversalPattern(SeriesAccessor dataSet)
    {
        super(dataSet);
        this.highSeries = new ClosePrice();
        this.lowSeries = new BarFirstValue();
    }

    @Override
    public int barCount()
    {
        return 5;
    }

    @Override
    public boolean matches(Object input)
    {
        ObjectListView barsList = lastBars(input, 6);
        // Six entries are required; fewer means no match.
        if (barsList.size() < 6) {
            return false;
        }

        double lowFiveBarsAgo = this.lowSeries.value(barsList.get(5));
        double lowFourBarsAgo = this.lowSeries.value(barsList.get(4));
        double lowThreeBarsAgo = this.lowSeries.value(barsList.get(3));
        double lowTwoBarsAgo = this.lowSeries.value(barsList.get(2));
        double lowOneBarAgo = this.lowSeries.value(barsList.get(1));
        double lowZeroBarsAgo = this.lowSeries.value(barsList.get(0));
        double highFiveBarsAgo = this.highSeries.value(barsList.get(5));
        double highFourBarsAgo = this.highSeries.value(barsList.get(4));
        double highThreeBarsAgo = this.highSeries.value(barsList.get(3));
        double highTwoBarsAgo = this.highSeries.value(barsList.get(2));
        double highOneBarAgo = this.highSeries.value(barsList.get(1));

        // The smaller of index 3's readings must lie between index 4's highSeries and index 2's
        // highSeries. Index 5's highSeries must sit above index 2's lowSeries and below index 1's
        // highSeries, which must itself exceed index 2's lowSeries. Example: index 4 high 5, index
        // 3 minimum 6, index 2 high 7 satisfies 7 > 6 > 5.
        return (this.highSeries.value(barsList.get(0)) < lowZeroBarsAgo) && (highOneBarAgo < lowOneBarAgo) && (highTwoBarsAgo < lowTwoBarsAgo) && (highFourBarsAgo < lowFourBarsAgo) && (highFiveBarsAgo > lowFiveBarsAgo) &&
               (highOneBarAgo > lowTwoBarsAgo) && (highTwoBarsAgo > Math.min(highThreeBarsAgo, lowThreeBarsAgo)) && (Math.min(highThreeBarsAgo, lowThreeBarsAgo) > highFourBarsAgo) && (highFiveBarsAgo > lowTwoBarsAgo) && (highFiveBarsAgo < highOneBarAgo);
    }
}
