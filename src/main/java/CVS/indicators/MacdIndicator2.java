/*
 * Computes MACD as three components: the MACD line, its 9-period EmaIndicator average, and their
 * difference drawn by a custom plot. The MACD line is read from LowerBoundSource, and the fast and
 * slow averages read DeltaSource; both sources are built with this indicator as their owner.
 * calcEmaDifference and getClose are package-visible, which gives same-package classes the 12
 * minus 26 average difference and the close. recalculate must run before any value is read.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.DataSetProvider;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.indicators2.EmaIndicator;
import CVS.candle.pattern.ClosePrice;

import java.awt.Color;

public class MacdIndicator2 extends AbstractIndicator {
    private ClosePrice closeSource;
    private EmaIndicator signalEma;
    private EmaIndicator slowEma;
    private EmaIndicator fastEma;
    /**
     * These two sources live as long as the indicator; recalculate only rebuilds the averages that
     * read them.
     */
    private DeltaSource emaSource = new DeltaSource(this);
    private LowerBoundSource macdLine = new LowerBoundSource(this);

    public MacdIndicator2() {
        this.setCategory(IndicatorGroup.OSCILLATORS);
        this.setType("ITIMACD");
        this.setDescription("ITI - Moving Average Convergence/Divergence");
        this.addComponent("MACD", "Lines");
        this.addComponent("MACDAvg", "Lines");
        this.addComponent("MACDDiff", "custom dataview");
        this.setComponentProperty("MACD", "Line Color", Color.BLUE);
        this.setComponentProperty("MACD", "Line Width", Integer.valueOf(1));
        this.setComponentProperty("MACD", "Line Style", "Continuous");
        this.setComponentProperty("MACDAvg", "Line Color", Color.RED);
        this.setComponentProperty("MACDAvg", "Line Width", Integer.valueOf(1));
        this.setComponentProperty("MACDAvg", "Line Style", "Continuous");
        this.setComponentProperty("MACDDiff", "Color", new Color(204, 0, 153));
        this.setComponentProperty("MACDDiff", "Width", Integer.valueOf(3));
    }

    @Override
    protected void recalculate() {
        AbstractChart chart = this.getChart();
        if (chart == null) {
            return;
        }
        SeriesAccessor data = chart.getStartTime();
        this.closeSource = new ClosePrice();
        // The signal average reads the MACD line, while the fast and slow averages both read the
        // same DeltaSource.
        this.signalEma = new EmaIndicator(this.macdLine, data);
        this.slowEma = new EmaIndicator(this.emaSource, data);
        this.fastEma = new EmaIndicator(this.emaSource, data);
    }

    @Override
    protected double computeComponentValue(String name, Object period) {
        double value = Double.NaN;
        if (name.equals("MACD")) {
            value = this.getMacd(period);
        } else if (name.equals("MACDAvg")) {
            value = this.getMacdAverage(period);
        } else if (name.equals("MACDDiff")) {
            value = this.getMacdDiff(period);
        }
        return value;
    }

    private double getMacd(Object period) {
        return this.macdLine.value(period);
    }

    private double getMacdAverage(Object period) {
        return this.signalEma.compute(period, this.macdLine, 9);
    }

    /**
     * Cached per bar under the component's own name. Example: a MACD of 3 and a signal of 2 give
     * 1.
     */
    private double getMacdDiff(Object period) {
        double diff = this.getValue(period, "MACDDiff");
        if (Double.isNaN(diff)) {
            diff = this.getMacd(period) - this.getMacdAverage(period);
            this.putValue(period, "MACDDiff", diff);
        }
        return diff;
    }

    final double getClose(Object period) {
        return this.closeSource.value(period);
    }

    /**
     * Example: a 12-period value of 105 and a 26-period value of 102 give 3, cached under "VS2". A
     * NaN result is stored but is recomputed on the next call.
     */
    final double calcEmaDifference(Object period) {
        double difference = this.getValue(period, "VS2");
        if (Double.isNaN(difference)) {
            difference = this.fastEma.compute(period, this.emaSource, 12) - this.slowEma.compute(period, this.emaSource, 26);
            this.putValue(period, "VS2", difference);
        }
        return difference;
    }

    /**
     * Pairs with the "custom dataview" style given to MACDDiff in the constructor; any other style
     * falls through to the inherited renderer.
     */
    @Override
    protected PlotItem createComponentRenderer(String name, String style, DataSetProvider provider) {
        if (style.equals("custom dataview")) {
            return new MacdDiffPlot(this, "custom dataview", provider);
        }
        return super.createComponentRenderer(name, style, provider);
    }
}
