/*
 * Checks three bars. The newest highSeries must drop below the middle bar's, and the middle bar
 * must have lowSeries above highSeries. The oldest must have highSeries above lowSeries, lowSeries
 * exactly equal to closeSeries, and lowSeries within tolerance of the middle lowSeries.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class LowRetestPattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;
    private LowPrice closeSeries;
    private double tolerance;

    public LowRetestPattern(SeriesAccessor dataSet)
    {
        super(dataSet);
        this.highSeries = new ClosePrice();
        this.lowSeries = new BarFirstValue();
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
        // Fewer than three bars means no match.
        if (barsList.size() < 3) {
            return false;
        }

        double lowTwoBarsAgo = this.lowSeries.value(barsList.get(2));
        double lowOneBarAgo = this.lowSeries.value(barsList.get(1));
        double highTwoBarsAgo = this.highSeries.value(barsList.get(2));
        double highOneBarAgo = this.highSeries.value(barsList.get(1));
        double highZeroBarsAgo = this.highSeries.value(barsList.get(0));
        double closeTwoBarsAgo = this.closeSeries.value(barsList.get(2));

        // The final test bounds the gap between the middle and oldest lowSeries. With the default
        // tolerance of 0.0 they must be equal; 10 against 10.2 needs a tolerance of at least 0.2.
        return highZeroBarsAgo < highOneBarAgo && lowOneBarAgo > highOneBarAgo && highTwoBarsAgo > lowTwoBarsAgo &&
                Double.compare(lowTwoBarsAgo,closeTwoBarsAgo) == 0 && Math.abs(lowOneBarAgo - lowTwoBarsAgo) <= this.tolerance;
    }
}
