/*
 * Classifies one bar by passing the input straight to the four series, without lastBars, and
 * comparing their readings.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;

public class EqualLevelPattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;
    private HighPrice openSeries;
    private LowPrice closeSeries;

    public EqualLevelPattern(SeriesAccessor dataSet)
    {
        super(dataSet);
        this.highSeries = new ClosePrice();
        this.lowSeries = new BarFirstValue();
        this.openSeries = new HighPrice();
        this.closeSeries = new LowPrice();
    }

    @Override
    public int barCount()
    {
        return 1;
    }

    @Override
    public boolean matches(Object input)
    {
        double low = this.lowSeries.value(input);
        double high = this.highSeries.value(input);
        double open = this.openSeries.value(input);
        double close = this.closeSeries.value(input);

        // (high, low, open, close) = (12, 10, 12, 10.01) matches while (12, 10, 12, 10) does not.
        // A NaN closeSeries reading also counts as different from a numeric lowSeries.
        return (high > low) && (Double.compare(high, open) == 0) && (Double.compare(low, close) != 0);
    }
}
