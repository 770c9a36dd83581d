/*
 * Tests the newest bar alone. Its lowSeries must exceed highSeries by a gap above tolerance and no
 * larger than maxGap. openSeries must then rise past lowSeries, and closeSeries fall below
 * highSeries, each by more than that gap.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class NarrowRangePattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;
    private HighPrice openSeries;
    private LowPrice closeSeries;
    private double tolerance;
    private double maxGap;

    public NarrowRangePattern(SeriesAccessor dataSet)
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
        return 1;
    }

    @Override
    public boolean matches(Object input)
    {
        ObjectListView barsList = lastBars(input, 1);
        // An empty list from lastBars means no match.
        if (barsList.size() < 1) {
            return false;
        }

        double lowZeroBarsAgo = this.lowSeries.value(barsList.get(0));
        double highZeroBarsAgo = this.highSeries.value(barsList.get(0));
        double openZeroBarsAgo = this.openSeries.value(barsList.get(0));
        double closeZeroBarsAgo = this.closeSeries.value(barsList.get(0));

        // Positive only when lowSeries is above highSeries. With the default maxGap of 0.0 the
        // test diff <= maxGap then fails, so maxGap must be raised before anything can match.
        double diff = lowZeroBarsAgo - highZeroBarsAgo;

        // Example: low 10, high 9 gives diff 1. With tolerance 0.5 and maxGap 2, open 12
        // (12-10=2>1) and close 7 (9-7=2>1) match.
        return (lowZeroBarsAgo > highZeroBarsAgo) && (diff > this.tolerance) && (diff <= this.maxGap) && (openZeroBarsAgo - lowZeroBarsAgo > diff) && (highZeroBarsAgo - closeZeroBarsAgo > diff);
    }
}
