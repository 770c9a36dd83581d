/*
 * Classifies one bar by passing the input straight to the four series, without calling lastBars,
 * and comparing their readings.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;

public class EqualClosePattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;
    private HighPrice openSeries;
    private LowPrice closeSeries;

    public EqualClosePattern(SeriesAccessor dataSet)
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

        // For (high, low, open, close) = (12, 10, 12, 10) all three tests hold. A closeSeries
        // reading of 10.01 fails the exact Double.compare equality.
        return (high > low) && (Double.compare(high, open) == 0) && (Double.compare(low, close) == 0);
    }
}
