/*
 * Checks three bars from lastBars. The newest two must show a gap between highSeries and lowSeries
 * wider than tolerance. The oldest must have a high-low spread within tolerance and an
 * openSeries-closeSeries spread beyond tolerance, with openSeries and closeSeries extending at
 * most maxGap past that bar's range.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class GapRetestPattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;
    private HighPrice openSeries;
    private LowPrice closeSeries;
    private double tolerance;
    /**
     * Distance openSeries and closeSeries may reach beyond the oldest bar's range; the 0.0 default
     * allows them up to the range's edges but not past them.
     */
    private double maxGap;

    public GapRetestPattern(SeriesAccessor dataSet)
    {
        super(dataSet);
        this.highSeries = new ClosePrice();
        this.lowSeries = new BarFirstValue();
        this.openSeries = new HighPrice();
        this.closeSeries = new LowPrice();
        this.tolerance = 0.0;
        this.maxGap = 0.0;
    }

    public void setTolerance(double tolerance)
    {
        this.tolerance = tolerance;
    }

    public void setMaxGap(double maxGap)
    {
        this.maxGap = maxGap;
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
        // Fewer than three bars returns false before any reading.
        if (barsList.size() < 3) {
            return false;
        }

        double lowTwoBarsAgo = this.lowSeries.value(barsList.get(2));
        double lowOneBarAgo = this.lowSeries.value(barsList.get(1));
        double highTwoBarsAgo = this.highSeries.value(barsList.get(2));
        double highOneBarAgo = this.highSeries.value(barsList.get(1));
        double highZeroBarsAgo = this.highSeries.value(barsList.get(0));
        double openTwoBarsAgo = this.openSeries.value(barsList.get(2));
        double closeTwoBarsAgo = this.closeSeries.value(barsList.get(2));

        // The middle highSeries must equal the oldest lowSeries exactly. Double.compare(high, low)
        // >= 0 sends equal readings to the first branch, which measures openSeries above
        // highSeries and closeSeries below lowSeries. The second branch measures them against the
        // swapped ends.
        return (highZeroBarsAgo > highOneBarAgo) && (highOneBarAgo < lowOneBarAgo) && (lowOneBarAgo - highOneBarAgo > this.tolerance) &&
                (Double.compare(lowTwoBarsAgo, highOneBarAgo) == 0) && (Math.abs(highTwoBarsAgo - lowTwoBarsAgo) <= this.tolerance) && (Math.abs(openTwoBarsAgo - closeTwoBarsAgo) > this.tolerance) &&
                ((Double.compare(highTwoBarsAgo, lowTwoBarsAgo) >= 0) ? (openTwoBarsAgo - highTwoBarsAgo <= this.maxGap) && (lowTwoBarsAgo - closeTwoBarsAgo <= this.maxGap) : (openTwoBarsAgo - lowTwoBarsAgo <= this.maxGap) && (highTwoBarsAgo - closeTwoBarsAgo <= this.maxGap));
    }
}
