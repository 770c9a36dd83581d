/*
 * Plots a 20-period exponential moving average of closing prices as a single line.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.candle.pattern.ClosePrice;

import java.awt.Color;

public class ItiMiddleBand extends AbstractIndicator {
    private ClosePrice bandData;
    private EmaIndicator bandCalc;

    public ItiMiddleBand() {
        super();
        setShowAll(true);
        setCategory(IndicatorGroup.AVERAGES);

        setType("ITIMIDBND");
        setDescription("ITI - Middle Band");

        addComponent("ITIMIDBND", "Lines");

        setComponentProperty("ITIMIDBND", "Line Color", new Color(0, 102, 0));
        setComponentProperty("ITIMIDBND", "Line Width", Integer.valueOf(2));
        setComponentProperty("ITIMIDBND", "Line Style", "Continuous");
    }

    /**
     * Rebuilds the close-price source and the EMA calculator over the chart's start-time series.
     * With no chart, the previous ones are kept.
     */
    @Override
    protected void recalculate() {
        AbstractChart d = getDataSet();
        if (d == null) {
            return;
        }
        SeriesAccessor p = d.getStartTime();
        bandData = new ClosePrice();
        bandCalc = new EmaIndicator(bandData, p);
    }

    @Override
    protected double computeComponentValue(String name, Object d) {
        double rv = Double.NaN;
        // The period is fixed at 20. bandCalc is only set in recalculate, so that must have run
        // with a chart first.
        rv = bandCalc.compute(d, bandData, 20);

        return rv;
    }
}
