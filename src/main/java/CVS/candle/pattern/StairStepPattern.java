/*
 * Checks four bars. The newest highSeries must be below index 1's. Each of indices 1 to 3 must
 * have a high-low spread within tolerance and openSeries more than tolerance above closeSeries.
 * The nested conditionals then require index 2 to stand clear above both neighbours.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class StairStepPattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;
    private HighPrice openSeries;
    private LowPrice closeSeries;
    private double tolerance;

    public StairStepPattern(SeriesAccessor dataSet)
    {
        super(dataSet);
        this.highSeries = new ClosePrice();
        this.lowSeries = new BarFirstValue();
        this.openSeries = new HighPrice();
        this.closeSeries = new LowPrice();
        this.tolerance = 0.0;
    }

    public void setTolerance(double tolerance)
    {
        this.tolerance = tolerance;
    }

    @Override
    public int barCount()
    {
        return 3;
    }

    @Override
    public boolean matches(Object input)
    {
        ObjectListView barsList = lastBars(input, 4);
        // Four bars are needed; fewer returns false.
        if (barsList.size() < 4) {
            return false;
        }

        double lowFourBarsAgo = this.lowSeries.value(barsList.get(3));
        double lowThreeBarsAgo = this.lowSeries.value(barsList.get(2));
        double lowTwoBarsAgo = this.lowSeries.value(barsList.get(1));
        double highFourBarsAgo = this.highSeries.value(barsList.get(3));
        double highThreeBarsAgo = this.highSeries.value(barsList.get(2));
        double highTwoBarsAgo = this.highSeries.value(barsList.get(1));
        double highOneBarAgo = this.highSeries.value(barsList.get(0));
        double openFourBarsAgo = this.openSeries.value(barsList.get(3));
        double openThreeBarsAgo = this.openSeries.value(barsList.get(2));
        double openTwoBarsAgo = this.openSeries.value(barsList.get(1));
        double closeFourBarsAgo = this.closeSeries.value(barsList.get(3));
        double closeThreeBarsAgo = this.closeSeries.value(barsList.get(2));
        double closeTwoBarsAgo = this.closeSeries.value(barsList.get(1));

        // The conditionals take the smaller of index 2's highSeries and lowSeries and the larger
        // of each neighbour's; equal readings take the else branch, which yields the same value.
        // So the rule is min(index 2) > max(index 1) and > max(index 3). Example: index 2 high
        // 10.2, low 10; index 1 high 9.6, low 9.8; index 3 high 9.9, low 9.7 gives 10 > 9.8 and 10
        // > 9.9.
        return highOneBarAgo < highTwoBarsAgo && Math.abs(highTwoBarsAgo - lowTwoBarsAgo) <= this.tolerance && openTwoBarsAgo - closeTwoBarsAgo > this.tolerance &&
               Math.abs(highThreeBarsAgo - lowThreeBarsAgo) <= this.tolerance && openThreeBarsAgo - closeThreeBarsAgo > this.tolerance &&
               Math.abs(highFourBarsAgo - lowFourBarsAgo) <= this.tolerance && openFourBarsAgo - closeFourBarsAgo > this.tolerance &&
               ((highThreeBarsAgo > lowThreeBarsAgo) ? ((highTwoBarsAgo > lowTwoBarsAgo) ? lowThreeBarsAgo > highTwoBarsAgo : lowThreeBarsAgo > lowTwoBarsAgo) && ((highFourBarsAgo > lowFourBarsAgo) ? lowThreeBarsAgo > highFourBarsAgo : lowThreeBarsAgo > lowFourBarsAgo) : ((highTwoBarsAgo > lowTwoBarsAgo) ? highThreeBarsAgo > highTwoBarsAgo : highThreeBarsAgo > lowTwoBarsAgo) && ((highFourBarsAgo > lowFourBarsAgo) ? highThreeBarsAgo > highFourBarsAgo : highThreeBarsAgo > lowFourBarsAgo));
    }
}
