/*
 * Draws five lines. K is a stochastic of the close against the low-high range of the last KLEN
 * points. D is a simple moving average over DLEN points taken through the KdjDSource adapter. J is
 * built from K and D, and UP and LOW are fixed guide lines at 80 and 20. computeComponentValue
 * returns a per-point cached value when one exists; otherwise it computes the named component and
 * caches it under that name. recalculate must run with a chart attached to create the price
 * readers and the D series, and dispose drops them again.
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

public class KdjIndicator extends AbstractIndicator {
    private CVS.candle.pattern.LowPrice lowPrice;
    private CVS.candle.pattern.HighPrice highPrice;
    private CVS.candle.pattern.ClosePrice closePrice;
    private CVS.indicators2.SimpleMovingAverage dSeries;
    private KdjDSource dSourceAdapter = new KdjDSource(this);

    public KdjIndicator() {
        setCategory(IndicatorGroup.OSCILLATORS);
        setType("KDJ");
        setDescription("KDJ Indicator");

        // Any failure while building components or properties is reported and swallowed, so the
        // indicator is still constructed, lacking whatever followed the failing call.
        try {
            addComponent("K", "Lines");
            addComponent("D", "Lines");
            addComponent("J", "Lines");
            addComponent("UP", "Lines");
            addComponent("LOW", "Lines");
            PropertyFactory propertyFactory = PropertyFactory.getInstance();
            // Defaults are 14 and 5, and no range bounds are set on these two properties.
            Property lenKProp = propertyFactory.intProperty("KLEN", 14);
            Property lenDProp = propertyFactory.intProperty("DLEN", 5);
            addProperty(lenKProp);
            addProperty(lenDProp);
            addNamePart("KLEN");
            addNamePart("DLEN");

            setComponentProperty("K", "Line Color", Color.GREEN);
            setComponentProperty("K", "Line Width", Integer.valueOf(1));
            setComponentProperty("K", "Line Style", "Continuous");

            setComponentProperty("D", "Line Color", new Color(0, 236, 252));
            setComponentProperty("D", "Line Width", Integer.valueOf(1));
            setComponentProperty("D", "Line Style", "Continuous");

            setComponentProperty("J", "Line Color", Color.RED);
            setComponentProperty("J", "Line Width", Integer.valueOf(2));
            setComponentProperty("J", "Line Style", "Continuous");

            setComponentProperty("UP", "Line Color", Color.GRAY);
            setComponentProperty("UP", "Line Width", Integer.valueOf(1));
            setComponentProperty("UP", "Line Style", "Interrupted");

            setComponentProperty("LOW", "Line Color", Color.GRAY);
            setComponentProperty("LOW", "Line Width", Integer.valueOf(1));
            setComponentProperty("LOW", "Line Style", "Interrupted");
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "KDJ - create idicator's components");
        }
    }

    @Override
    public void dispose() {
        // This guard makes dispose idempotent: a second call returns before touching the fields or
        // calling super.dispose again.
        if (isDisposed())
            return;
        highPrice = null;
        lowPrice = null;
        closePrice = null;
        dSeries = null;
        super.dispose();
    }

    @Override
    protected void recalculate() {
        // Uses the same chart lookup as computeK, so a missing chart makes both return early in
        // the same way.
        SeriesAccessor timeSeries = getPriceData();
        if (timeSeries == null)
            return;
        highPrice = new CVS.candle.pattern.HighPrice();
        lowPrice = new CVS.candle.pattern.LowPrice();
        closePrice = new CVS.candle.pattern.ClosePrice();
        dSeries = new CVS.indicators2.SimpleMovingAverage(dSourceAdapter, timeSeries);
    }

    private SeriesAccessor getPriceData() {
        AbstractChart chart = getChart();
        if (chart == null)
            return null;
        return chart.getStartTime();
    }

    @Override
    protected double computeComponentValue(String component, Object point) {
        double result = Double.NaN;
        try {
            // The component name doubles as the cache key, which lets the J branch read K and D
            // back with getValue.
            result = getValue(point, component);

            if (Double.isNaN(result)) {
                if (component.equals("K")) {
                    result = computeK(point);
                } else if (component.equals("D")) {
                    result = computeD(point);
                } else if (component.equals("J")) {

                    // J needs K and D at the same point. Each is taken from the cache or computed
                    // and stored, so a later request for K or D reuses it.
                    double valueK = getValue(point, "K");
                    if (Double.isNaN(valueK)) {
                        valueK = computeK(point);
                        putValue(point, "K", valueK);
                    }

                    double valueD = getValue(point, "D");
                    if (Double.isNaN(valueD)) {
                        valueD = computeD(point);
                        putValue(point, "D", valueD);
                    }

                    // Example: D = 60 and K = 75 give 3*60 - 2*75 = 30. A NaN in either input
                    // makes J NaN.
                    result = 3.0 * valueD - 2.0 * valueK;
                } else if (component.equals("UP"))
                    result = 80.0;
                else if (component.equals("LOW"))
                    result = 20.0;
            }
            // Stores the result even when it is NaN or was just read from the cache. NaN entries
            // still count as absent on the next call.
            putValue(point, component, result);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "KDJ - compute Values for the components");
        }
        return result;
    }

    /**
     * Caches K under VSK, a key distinct from the K entry written by computeComponentValue, so the
     * same K may be stored twice for a point.
     */
    final double computeKSource(Object point) {
        double result = Double.NaN;

        double sourceValue = getValue(point, "VSK");
        if (Double.isNaN(sourceValue)) {
            sourceValue = computeK(point);
            putValue(point, "VSK", sourceValue);
        }
        return sourceValue;
    }

    private double computeK(Object point) {

        double result = Double.NaN;
        double highestPrice = Double.NaN;
        double lowestPrice = Double.NaN;
        try {
            SeriesAccessor timeSeries = getPriceData();
            if (timeSeries == null)
                return Double.NaN;

            Integer length = (Integer) getProperty("KLEN").getValue();
            double closePriceSeries = closePrice.value(point);

            CVS.collections.ObjectListView screenPoints = timeSeries.toScreenPoint(point, length);
            // When fewer than KLEN points come back, K is left undefined rather than computed from
            // a short window.
            if (screenPoints.size() < length.intValue())
                return Double.NaN;

            // The infinite seeds let the first point set both extremes. If the loop sees no
            // points, they stay infinite and are turned into NaN below, which makes K NaN.
            lowestPrice = Double.POSITIVE_INFINITY;
            highestPrice = Double.NEGATIVE_INFINITY;

            // lowest low and highest high over the KLEN points ending at this point
            for (int i = 0; i < screenPoints.size(); i++) {
                double lowValue = lowPrice.value(screenPoints.get(i));
                double highValue = highPrice.value(screenPoints.get(i));
                if (lowValue < lowestPrice)
                    lowestPrice = lowValue;
                if (highValue > highestPrice)
                    highestPrice = highValue;
            }

            if (lowestPrice == Double.POSITIVE_INFINITY)
                lowestPrice = Double.NaN;
            if (highestPrice == Double.NEGATIVE_INFINITY)
                highestPrice = Double.NaN;

            // Example: lows and highs spanning 90 to 110 with a close of 105 give 100*15/20 = 75.
            // In a flat window, where highest equals lowest, the division by zero gives NaN when
            // the close equals that level and an infinity otherwise.
            result = 100.0 * (closePriceSeries - lowestPrice) / (highestPrice - lowestPrice);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "KDJ - compute Values for K band");
        }

        return result;
    }

    private double computeD(Object point) {
        double result = Double.NaN;
        try {
            Integer length = (Integer) getProperty("DLEN").getValue();
            // D is the DLEN-point average that dSeries computes through dSourceAdapter. If dSeries
            // has not been built yet, the failure is reported and NaN is returned.
            result = dSeries.compute(point, dSourceAdapter, length);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "KDJ - compute Values for D band");
        }
        return result;
    }
}
