/*
 * Checks four bars from lastBars, from index 3 (the oldest) to index 0 (the newest), against
 * ordering rules on all four readings. tolerance caps the highSeries-lowSeries spread of the bar
 * at index 2 and is also the minimum amount its openSeries must exceed its closeSeries by.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class PeakTroughPattern extends PricePattern
{
    private ClosePrice highSeries;
    private BarFirstValue lowSeries;
    private LowPrice closeSeries;
    private HighPrice openSeries;
    private double tolerance;

    public PeakTroughPattern(SeriesAccessor dataSet)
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
        return 3;
    }

    @Override
    public boolean matches(Object input)
    {
        ObjectListView barsList = lastBars(input, 4);
        // Four entries are required; with fewer the method returns false before reading any bar.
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
        double closeFourBarsAgo = this.closeSeries.value(barsList.get(3));
        double closeThreeBarsAgo = this.closeSeries.value(barsList.get(2));
        double closeTwoBarsAgo = this.closeSeries.value(barsList.get(1));
        double openThreeBarsAgo = this.openSeries.value(barsList.get(2));

        // The newest highSeries must be above index 1's. Index 1 needs highSeries below lowSeries
        // and closeSeries above index 2's openSeries. Index 2 needs a spread within tolerance and
        // openSeries more than tolerance above closeSeries. Index 3 needs highSeries above
        // lowSeries and closeSeries above index 2's openSeries. With tolerance 0, index 2 needs
        // equal high and low readings.
        return (highOneBarAgo > highTwoBarsAgo) && (highTwoBarsAgo < lowTwoBarsAgo) && (closeTwoBarsAgo > openThreeBarsAgo) && (Math.abs(lowThreeBarsAgo - highThreeBarsAgo) <= this.tolerance) &&
               (openThreeBarsAgo - closeThreeBarsAgo > this.tolerance) && (highFourBarsAgo > lowFourBarsAgo) && (openThreeBarsAgo < closeFourBarsAgo);
    }
}
