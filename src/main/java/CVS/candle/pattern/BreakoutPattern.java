/*
 * Checks whether the three newest bars from lastBars satisfy a fixed chain of inequalities between
 * highSeries (a ClosePrice) and lowSeries (a BarFirstValue) readings. The tolerance given to
 * setTolerance is how far highSeries must exceed lowSeries on the oldest of the three bars.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class BreakoutPattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;
    /**
     * Starts at 0.0, so by default any strictly positive spread on the oldest bar passes.
     */
    private double tolerance;

    public BreakoutPattern(SeriesAccessor dataSet)
    {
        super(dataSet);
        this.highSeries = new ClosePrice();
        this.lowSeries = new BarFirstValue();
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
        // With fewer than three bars the method returns false before reading any bar.
        if (barsList.size() < 3) {
            return false;
        }

        double lowTwoBarsAgo = this.lowSeries.value(barsList.get(2));
        double lowOneBarAgo = this.lowSeries.value(barsList.get(1));
        double highTwoBarsAgo = this.highSeries.value(barsList.get(2));
        double highOneBarAgo = this.highSeries.value(barsList.get(1));
        double highZeroBarsAgo = this.highSeries.value(barsList.get(0));

        // Example: oldest low 10, high 12; middle high 8, low 13; newest high 9 gives 9>8, 8<13,
        // 12>10, 12<13, 10>8 and 12-10=2 above tolerance 0, so true.
        return highZeroBarsAgo > highOneBarAgo && highOneBarAgo < lowOneBarAgo && highTwoBarsAgo > lowTwoBarsAgo && highTwoBarsAgo < lowOneBarAgo && lowTwoBarsAgo > highOneBarAgo && highTwoBarsAgo - lowTwoBarsAgo > this.tolerance;
    }
}
