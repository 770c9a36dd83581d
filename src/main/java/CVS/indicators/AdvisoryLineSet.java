/*
 * Exposes one output line of an S&P hourly advisory to the chart as a TextValueProvider,
 * forwarding every query to the advisory it wraps. The index given at construction selects which
 * value getValue returns, while signal flags, labels, series, symbol and names come from the
 * advisory whatever the index.
 */
package CVS.indicators;

import CVS.chart.SeriesAccessor;
import CVS.chart.TextValueProvider;

import java.util.Objects;

class AdvisoryLineSet implements TextValueProvider
{
    private int lineIndex;
    final SpHourlyAdvisory advisory;


    public AdvisoryLineSet(SpHourlyAdvisory spHourlyAdvisory, int index)
    {
        advisory = spHourlyAdvisory;
        // The field is assigned first, but a null advisory still fails construction here, so later
        // forwarded calls always have an advisory to reach.
        Objects.requireNonNull(spHourlyAdvisory);
        lineIndex = index;
    }

    @Override
    public boolean isBuy(Object point) { return advisory.isBuySignal(point); }

    @Override
    public boolean isSell(Object point) { return advisory.isSellSignal(point); }

    @Override
    public String getBuyLabel(Object point) { return advisory.buySellLabel(point); }

    /**
     * The sell label comes from buySellText, which returns the same text as buySellLabel.
     */
    @Override
    public String getSellLabel(Object point) { return advisory.buySellText(point); }

    @Override
    public SeriesAccessor getSeries() { return advisory.getPriceSeries(); }

    /**
     * Point, high, low, open and close all return this same line value for a given point.
     */
    @Override
    public double getPointValue(Object point) { return advisory.getValue(lineIndex, point); }

    @Override
    public double getHighValue(Object point) { return advisory.getValue(lineIndex, point); }

    @Override
    public double getLowValue(Object point) { return advisory.getValue(lineIndex, point); }

    @Override
    public double getOpenValue(Object point) { return advisory.getValue(lineIndex, point); }

    @Override
    public double getCloseValue(Object point) { return advisory.getValue(lineIndex, point); }

    @Override
    public char getSymbol() { return advisory.getSymbol(); }

    public String getTypeName() { return advisory.getTypeName(); }

    @Override
    public String getName() { return advisory.getName(); }

}
