/*
 * Draws an upper and a lower band around a 20-bar simple moving average of the close, each set off
 * by twice the spread of the last 20 closes around that average. recalculate builds the close
 * source and the average from the chart's series. computeComponentValue then gets the middle and
 * the width for the bar and adds or subtracts the width. Both values are cached per bar under
 * "Middle" and "Shift", so the two band components of one bar compute them only once. The length
 * of 20 and the factor of 2 are fixed in code.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.indicators2.SimpleMovingAverage;
import CVS.candle.pattern.ClosePrice;
import CVS.collections.ObjectListView;

import java.awt.Color;

public class BandIndicator extends AbstractIndicator {
    private ClosePrice middleSource;
    private SimpleMovingAverage sma;

    public BandIndicator() {
        setShowAll(true);
        this.setCategory(IndicatorGroup.CHANNELS);
        this.setType("ITIBND");
        this.setDescription("ITI - Band");
        this.addComponent("Upper Band", "Lines");
        this.addComponent("Lower Band", "Lines");
        this.setComponentProperty("Upper Band", "Line Color", Color.BLUE);
        this.setComponentProperty("Upper Band", "Line Width", Integer.valueOf(1));
        this.setComponentProperty("Upper Band", "Line Style", "Continuous");
        this.setComponentProperty("Lower Band", "Line Color", Color.RED);
        this.setComponentProperty("Lower Band", "Line Width", Integer.valueOf(1));
        this.setComponentProperty("Lower Band", "Line Style", "Continuous");
        // Linking the lower band's line settings to the upper band's keeps the two styled as a
        // pair.
        this.linkProperty("Upper Band", "Line Color", "Lower Band", "Line Color");
        this.linkProperty("Upper Band", "Line Width", "Lower Band", "Line Width");
        this.linkProperty("Upper Band", "Line Style", "Lower Band", "Line Style");
    }

    @Override
    protected void recalculate() {
        SeriesAccessor data = this.currentDataSet();
        if (data == null) {
            return;
        }
        this.middleSource = new ClosePrice();
        this.sma = new SimpleMovingAverage(this.middleSource, data);
    }

    /**
     * Shared by recalculate and calcStdDev; it returns null when no chart is attached.
     */
    private SeriesAccessor currentDataSet() {
        AbstractChart chart = this.getChart();
        if (chart == null) {
            return null;
        }
        return chart.getStartTime();
    }

    /**
     * If either the middle or the width is missing, both bands are NaN. Example: a middle of 100
     * and a width of 4 give 104 for the upper band and 96 for the lower; any other name returns
     * NaN.
     */
    @Override
    protected double computeComponentValue(String name, Object period) {
        double value = Double.NaN;
        double middle = this.calcMiddleBand(period);
        if (Double.isNaN(middle)) {
            return value;
        }
        double width = this.calcBandWidth(period);
        if (Double.isNaN(width)) {
            return value;
        }
        if (name.equals("Upper Band")) {
            value = middle + width;
        } else if (name.equals("Lower Band")) {
            value = middle - width;
        }
        return value;
    }

    /**
     * A stored NaN counts as not yet computed, so a bar whose average is NaN is recomputed on
     * every call.
     */
    private double calcMiddleBand(Object period) {
        double middle = this.getValue(period, "Middle");
        if (Double.isNaN(middle)) {
            middle = this.sma.compute(period, this.middleSource, 20);
            this.putValue(period, "Middle", middle);
        }
        return middle;
    }

    private double calcBandWidth(Object period) {
        double width = this.getValue(period, "Shift");
        if (Double.isNaN(width)) {
            width = this.calcStdDev(period);
            this.putValue(period, "Shift", width);
        }
        return width;
    }

    // Twice the standard deviation of the close around the middle band
    private double calcStdDev(Object period) {
        int length = 20;
        double middle = this.calcMiddleBand(period);
        if (Double.isNaN(middle)) {
            return Double.NaN;
        }
        SeriesAccessor data = this.currentDataSet();
        if (data == null) {
            return Double.NaN;
        }
        // Fetches the 20-bar window for this period. A window shorter than length leaves the width
        // undefined.
        ObjectListView bars = data.toScreenPoint(period, length);
        if (bars.size() < length) {
            return Double.NaN;
        }
        // Sums the squared deviations from the middle band. Null entries are skipped, but the
        // divisor stays at length. Example: squared deviations totalling 80 over 20 bars give
        // sqrt(80 / 20) = 2, which doubles to a width of 4.
        double sum = 0.0;
        for (int index = 0; index < bars.size(); ++index) {
            Object bar = bars.get(index);
            if (bar == null) {
                continue;
            }
            double close = this.middleSource.value(bar);
            if (Double.isNaN(close)) {
                return Double.NaN;
            }
            
                sum +=Math.pow(close-middle, 2.0);
            if (Double.isNaN(sum)) {
                return Double.NaN;
            }
        }
        return 2.0 * (sum = Math.sqrt(sum / (double) length));
    }
}
