/*
 * Plots a single line, EWO, as the difference between two simple moving averages of one selectable
 * price. The lengths come from SMA 1 Length (default 10) and SMA 2 Length (default 20).
 * recalculate builds fresh price readers and two SimpleMovingAverage series over the chart's
 * start-time series, each wired to its own adapter object. computeComponentValue then asks both
 * series for the current point and subtracts the second from the first. computeSource1 and
 * computeSource2 pick the price named by the Price property and memoise it per point under
 * separate keys, and the series fields exist only once recalculate has run with a chart attached.
 */
package CVS.indicators;

import CVS.chart.AbstractIndicator;
import CVS.chart.AbstractChart;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.util.Vector;

public class ElliottWaveOscillator extends AbstractIndicator {
    private CVS.candle.pattern.ClosePrice  closePrice;
    private CVS.candle.pattern.LowPrice    lowPrice;
    private CVS.candle.pattern.HighPrice   highPrice;
    private CVS.candle.pattern.BarFirstValue    openPrice;
    private CVS.candle.pattern.MedianPrice hlMidPointPrice;
    private CVS.candle.pattern.TypicalPrice hlcMidPointPrice;
    private CVS.candle.pattern.OhlcAverage   hlcoMidPointPrice;

    /**
     * Two separate SMA series, one per adapter, so each can be computed with its own length from
     * its own source.
     */
    private CVS.indicators2.SimpleMovingAverage sma1Series;
    private CVS.indicators2.SimpleMovingAverage sma2Series;
    /**
     * The adapters are created once with the indicator and reused by every recalculate, so each
     * rebuilt SMA series is wired to this same instance.
     */
    private ElliottWaveSource1 source1Adapter = new ElliottWaveSource1(this);
    private ElliottWaveSource2 source2Adapter = new ElliottWaveSource2(this);

    public ElliottWaveOscillator() {
        setCategory(IndicatorGroup.WAVES);
        setType("EWO");
        setDescription("Eliot Wave");

        addComponent("EWO", "Lines");

        PropertyFactory propertyFactory = PropertyFactory.getInstance();

        // Seven choices; each string must match one tested in computeSource1 and computeSource2
        // exactly, or the price lookup matches nothing and the source stays NaN.
        Vector priceFieldOptions = new Vector(7);
        priceFieldOptions.addElement("Close");
        priceFieldOptions.addElement("Open");
        priceFieldOptions.addElement("High");
        priceFieldOptions.addElement("Low");
        priceFieldOptions.addElement("HL MidPoint");
        priceFieldOptions.addElement("HLC MidPoint");
        priceFieldOptions.addElement("HLCO MidPoint");
        addProperty(propertyFactory.stringProperty("Price", "Close", priceFieldOptions.elements()));
        // Both lengths are bounded to 1..10000. Nothing here keeps SMA 1 shorter than SMA 2, so
        // swapping the two lengths just flips the sign of the line.
        Property sma1Field = propertyFactory.intProperty("SMA 1 Length", 10, 1, 10000);
        Property sma2Field = propertyFactory.intProperty("SMA 2 Length", 20, 1, 10000);
        addProperty(sma1Field);
        addProperty(sma2Field);
        addNamePart("Price");
        addNamePart("SMA 1 Length");
        addNamePart("SMA 2 Length");

        setComponentProperty("EWO", "Line Color", new Color(40, 255, 10));
        setComponentProperty("EWO", "Line Width", Integer.valueOf(2));
        setComponentProperty("EWO", "Line Style", "Continuous");

    }

	@Override
    protected void recalculate() {
        AbstractChart chart = getChart();
        // Without a chart there is no time series to build on, so the existing readers and series
        // are left untouched.
        if (chart == null)
            return;
        SeriesAccessor timeSeries = chart.getStartTime();
        highPrice = new CVS.candle.pattern.HighPrice();
        lowPrice = new CVS.candle.pattern.LowPrice();
        closePrice = new CVS.candle.pattern.ClosePrice();
        openPrice = new CVS.candle.pattern.BarFirstValue();
        hlMidPointPrice = new CVS.candle.pattern.MedianPrice();
        hlcMidPointPrice = new CVS.candle.pattern.TypicalPrice();
        hlcoMidPointPrice = new CVS.candle.pattern.OhlcAverage();
        sma1Series = new CVS.indicators2.SimpleMovingAverage(source1Adapter, timeSeries);
        sma2Series = new CVS.indicators2.SimpleMovingAverage(source2Adapter, timeSeries);
    }


	@Override
    protected double computeComponentValue(String component, Object point) {
        double result = Double.NaN;
        double sma1 = Double.NaN;
        double sma2 = Double.NaN;

        try {
            // The lengths are read on every call and passed into compute, so a changed property
            // takes effect on the next value.
            Integer sma1len = (Integer) getProperty("SMA 1 Length").getValue();
            Integer sma2len = (Integer) getProperty("SMA 2 Length").getValue();
            // the oscillator is the difference between the short and the long SMA
            sma1 = sma1Series.compute(point, source1Adapter, sma1len);
            sma2 = sma2Series.compute(point, source2Adapter, sma2len);
            // Example: a 10-bar SMA of 105.2 and a 20-bar SMA of 103.7 give 1.5. If either SMA is
            // NaN, the difference is NaN too.
            result = sma1 - sma2;
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EWO - compute Values for the component");
        }
        return result;
    }

    final double computeSource1(Object point) {
        double result = Double.NaN;
        try {
            // A value cached under EWOVS1 is reused. NaN counts as absent, so a point whose price
            // is NaN is looked up again on every call.
            result = getValue(point, "EWOVS1");
            if (Double.isNaN(result)) {
                // The comparison uses case-sensitive equals. A value outside the seven listed
                // leaves result at the NaN just read, and that NaN is stored.
                String priceType = (String) getProperty("Price").getValue();
                if (priceType.equals("High"))
                    result = highPrice.value(point);
                else if (priceType.equals("Low"))
                    result = lowPrice.value(point);
                else if (priceType.equals("Open"))
                    result = openPrice.value(point);
                else if (priceType.equals("Close"))
                    result = closePrice.value(point);
                else if (priceType.equals("HL MidPoint"))
                    result = hlMidPointPrice.value(point);
                else if (priceType.equals("HLC MidPoint"))
                    result = hlcMidPointPrice.value(point);
                else if (priceType.equals("HLCO MidPoint"))
                    result = hlcoMidPointPrice.value(point);
                putValue(point, "EWOVS1", result);
            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EWO - compute Values Source 1");
        }
        return result;
    }

    final double computeSource2(Object point) {
        double result = Double.NaN;
        try {
            // Same selection as computeSource1, but cached under EWOVS2, so the two sources never
            // share cache entries.
            result = getValue(point, "EWOVS2");
            if (Double.isNaN(result)) {
                String priceType = (String) getProperty("Price").getValue();
                if (priceType.equals("High"))
                    result = highPrice.value(point);
                else if (priceType.equals("Low"))
                    result = lowPrice.value(point);
                else if (priceType.equals("Open"))
                    result = openPrice.value(point);
                else if (priceType.equals("Close"))
                    result = closePrice.value(point);
                else if (priceType.equals("HL MidPoint"))
                    result = hlMidPointPrice.value(point);
                else if (priceType.equals("HLC MidPoint"))
                    result = hlcMidPointPrice.value(point);
                else if (priceType.equals("HLCO MidPoint"))
                    result = hlcoMidPointPrice.value(point);
                putValue(point, "EWOVS2", result);
            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EWO - compute Values Source 2");
        }
        return result;
    }
}
