/*
 * Plots one line: a 5-period EmaIndicator over the bar close, with a fixed length and no user
 * settings. recalculate must run first to build the close source and the average over the chart's
 * series; without a chart it leaves them unset.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.indicators2.EmaIndicator;
import CVS.candle.pattern.ClosePrice;

import java.awt.Color;

public class EmaSignalIndicator extends AbstractIndicator {
    private ClosePrice closeSource;
    private EmaIndicator ema;

    public EmaSignalIndicator() {
        setShowAll(true);
        this.setCategory(IndicatorGroup.AVERAGES);
        this.setType("ITIEMASGN");
        this.setDescription("ITI - EMA Signal");
        this.addComponent("ITIEMASGN", "Lines");
        this.setComponentProperty("ITIEMASGN", "Line Color", new Color(51, 51, 255));
        this.setComponentProperty("ITIEMASGN", "Line Width", Integer.valueOf(2));
        this.setComponentProperty("ITIEMASGN", "Line Style", "Continuous");
    }

    /**
     * Each call replaces both the source and the average, so any state the previous EmaIndicator
     * held is dropped.
     */
    @Override
    protected void recalculate() {
        AbstractChart chart = this.getChart();
        if (chart == null) {
            return;
        }
        SeriesAccessor data = chart.getStartTime();
        this.closeSource = new ClosePrice();
        this.ema = new EmaIndicator(this.closeSource, data);
    }

    /**
     * The component name is not checked, so any name gets the same 5-period value for the period.
     */
    @Override
    protected double computeComponentValue(String name, Object period) {
        double value = Double.NaN;
        value = this.ema.compute(period, this.closeSource, 5);
        return value;
    }
}
