/*
 * Checks three bars. The newest two follow fixed highSeries and lowSeries ordering. The oldest
 * must have openSeries more than tolerance above closeSeries and a narrow high-low spread lying
 * inside the middle bar's gap.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ReboundPattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;
    private LowPrice closeSeries;
    private HighPrice openSeries;
    private double tolerance;

    public ReboundPattern(SeriesAccessor dataSet)
    {
        super(dataSet);
        this.highSeries = new ClosePrice();
        this.lowSeries = new BarFirstValue();
        this.closeSeries = new LowPrice();
        this.openSeries = new HighPrice();
        this.tolerance = 0.0;
    }

    public void setTolerance(double tolerance)
    {
        this.tolerance = tolerance;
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
        // Fewer than three bars returns false.
        if (barsList.size() < 3) {
            return false;
        }

        double lowTwoBarsAgo = this.lowSeries.value(barsList.get(2));
        double lowOneBarAgo = this.lowSeries.value(barsList.get(1));
        double highTwoBarsAgo = this.highSeries.value(barsList.get(2));
        double highOneBarAgo = this.highSeries.value(barsList.get(1));
        double highZeroBarsAgo = this.highSeries.value(barsList.get(0));
        double closeTwoBarsAgo = this.closeSeries.value(barsList.get(2));
        double openTwoBarsAgo = this.openSeries.value(barsList.get(2));

        // The branch depends on whether the oldest highSeries exceeds its lowSeries; equal
        // readings take the second branch. Either way the oldest spread must be within tolerance,
        // its upper end below the middle lowSeries and its lower end above the middle highSeries.
        // Example: middle high 8, low 13; oldest high 11, low 10.5, tolerance 1 passes the first
        // branch.
        return highZeroBarsAgo > highOneBarAgo && highOneBarAgo < lowOneBarAgo && (openTwoBarsAgo - closeTwoBarsAgo) > this.tolerance &&
               ((highTwoBarsAgo > lowTwoBarsAgo) ? (highTwoBarsAgo - lowTwoBarsAgo <= this.tolerance) && highTwoBarsAgo < lowOneBarAgo && lowTwoBarsAgo > highOneBarAgo :
                                                   (lowTwoBarsAgo - highTwoBarsAgo <= this.tolerance) && lowTwoBarsAgo < lowOneBarAgo && highTwoBarsAgo > highOneBarAgo);
    }
}
