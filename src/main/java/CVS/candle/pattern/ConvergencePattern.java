/*
 * Tests three bars from lastBars against highSeries (ClosePrice), lowSeries (BarFirstValue),
 * openSeries (HighPrice) and closeSeries (LowPrice) readings. The newest two bars must meet fixed
 * ordering rules. The oldest bar is checked by one of two tolerance-scaled branches, chosen by
 * whether its highSeries reading exceeds its lowSeries reading.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ConvergencePattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;
    private HighPrice openSeries;
    private LowPrice closeSeries;
    private double tolerance;

    public ConvergencePattern(SeriesAccessor dataSet)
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
        return 2;
    }

    @Override
    public boolean matches(Object input)
    {
        ObjectListView barsList = lastBars(input, 3);
        // With fewer than three bars no reading is taken and the result is false.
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

        // The right side reduces to the midpoint of the middle bar's lowSeries and highSeries: low
        // 13 and high 8 give 13 - 5/2 = 10.5, so openTwoBarsAgo must exceed 10.5.
        boolean tail = openTwoBarsAgo > lowOneBarAgo - (lowOneBarAgo - highOneBarAgo) / 2.0;

        // Applies when the oldest highSeries exceeds its lowSeries. That spread must stay within
        // tolerance, openSeries must sit more than twice tolerance above highSeries, and
        // highSeries must stay below the middle bar's lowSeries.
        boolean bullishCandle = highTwoBarsAgo - lowTwoBarsAgo <= this.tolerance && lowTwoBarsAgo - closeTwoBarsAgo < this.tolerance && openTwoBarsAgo - highTwoBarsAgo > 2.0 * this.tolerance && highTwoBarsAgo < lowOneBarAgo;

        // Mirror branch for an oldest bar whose highSeries does not exceed its lowSeries (equal
        // values included), with the two readings swapped.
        boolean bearishCandle = lowTwoBarsAgo - highTwoBarsAgo <= this.tolerance && highTwoBarsAgo - closeTwoBarsAgo < this.tolerance && openTwoBarsAgo - lowTwoBarsAgo > 2.0 * this.tolerance && lowTwoBarsAgo < lowOneBarAgo;

        // Both flags are computed eagerly, but only the one picked by the oldest bar's
        // high-versus-low comparison decides the result.
        return highZeroBarsAgo > highOneBarAgo && highOneBarAgo < lowOneBarAgo && tail && (highTwoBarsAgo > lowTwoBarsAgo ? bullishCandle : bearishCandle);
    }
}
