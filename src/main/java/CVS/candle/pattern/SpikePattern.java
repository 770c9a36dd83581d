/*
 * Tests the two newest bars. The previous bar is judged by one of two tolerance-scaled branches,
 * picked by whether its highSeries exceeds its lowSeries. Both branches also require the newest
 * highSeries to exceed the previous one.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class SpikePattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;
    private HighPrice openSeries;
    private LowPrice closeSeries;
    private double tolerance;

    public SpikePattern(SeriesAccessor dataSet)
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
        return 1;
    }

    @Override
    public boolean matches(Object input)
    {
        ObjectListView barsList = lastBars(input, 2);
        // Two bars are read although barCount reports 1; fewer than two returns false.
        if (barsList.size() < 2) {
            return false;
        }

        double lowOneBarAgo = this.lowSeries.value(barsList.get(1));
        double highOneBarAgo = this.highSeries.value(barsList.get(1));
        double highZeroBarsAgo = this.highSeries.value(barsList.get(0));
        double openOneBarAgo = this.openSeries.value(barsList.get(1));
        double closeOneBarAgo = this.closeSeries.value(barsList.get(1));

        // With tolerance 1: high 11, low 10.5, open 11.5, close 8 gives 0.5<=1, 0.5<1 and
        // 10.5-8=2.5>=2, so this flag is true when the newest high exceeds 11.
        boolean bullishSpike = highZeroBarsAgo > highOneBarAgo && highOneBarAgo - lowOneBarAgo <= this.tolerance && openOneBarAgo - highOneBarAgo < this.tolerance && lowOneBarAgo - closeOneBarAgo >= 2.0 * this.tolerance;

        boolean bearishSpike = highZeroBarsAgo > highOneBarAgo && lowOneBarAgo - highOneBarAgo <= this.tolerance && openOneBarAgo - lowOneBarAgo < this.tolerance && highOneBarAgo - closeOneBarAgo >= 2.0 * this.tolerance;

        // Double.compare sends equal readings to the second branch, and it ranks a NaN highSeries
        // above any number, sending NaN to the first.
        return (Double.compare(highOneBarAgo, lowOneBarAgo) > 0) ? bullishSpike : bearishSpike;
    }
}
