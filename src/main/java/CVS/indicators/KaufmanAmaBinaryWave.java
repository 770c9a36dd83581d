/*
 * Builds a binary wave from Kaufman's adaptive moving average. The chosen price feeds the adaptive
 * average, and the average's bar-to-bar change feeds a standard deviation. The wave then compares
 * the current average against bounds taken from the previous bar, using a percentage of that
 * deviation as a filter. The helper ValueFunction objects route calculators back into this class's
 * methods. Each method caches its per-point result under its own key through getValue and
 * putValue, where NaN means not yet computed. recalculate must run with a chart before any value
 * is asked for, because it creates the sources and calculators.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.AdaptiveAverageIndicator;
import CVS.indicators2.StandardDeviation;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

public class KaufmanAmaBinaryWave extends AbstractIndicator {
    private static String NAME = "Adaptive Moving Average Binary Wave";
    private ClosePrice closeSource;
    private LowPrice lowSource;
    private HighPrice highSource;
    private BarFirstValue openSource;
    private MedianPrice hlMidSource;
    private TypicalPrice hlcMidSource;
    private OhlcAverage hlcoMidSource;
    /**
     * The chart's start-time series, set in recalculate. The bound methods use it to step back one
     * bar.
     */
    private SeriesAccessor underlyingPrices;
    /**
     * Standard deviation of deltaSource, which gives the spread of the average's bar-to-bar
     * changes.
     */
    private StandardDeviation rangeAverage;
    private AdaptiveAverageIndicator amaCalc;

    /**
     * These sources only hold this indicator. They already exist before recalculate builds the
     * calculators that read through them.
     */
    private KamaPriceSource priceSource = new KamaPriceSource(this);

    private KamaDeltaSource deltaSource = new KamaDeltaSource(this);

    private KamaAmaSource smoothedSource = new KamaAmaSource(this);

    private KamaLowerBoundSource lowerSource = new KamaLowerBoundSource(this);

    private KamaUpperBoundSource upperSource = new KamaUpperBoundSource(this);

    public KaufmanAmaBinaryWave() {
        super();
        setShowAll(false);
        setCategory(IndicatorGroup.WAVES);

        setType("KAMABW");
        setDescription("Kaufman's AMA Binary Wave");
        addComponent(NAME, "Lines");

        PropertyFactory factory = PropertyFactory.getInstance();
        Vector items = new Vector(7);
        items.addElement("Close");
        items.addElement("Open");
        items.addElement("High");
        items.addElement("Low");
        items.addElement("HL MidPoint");
        items.addElement("HLC MidPoint");
        items.addElement("HLCO MidPoint");
        // The choices must match the strings tested in selectedPrice. A choice that matches none
        // of them leaves the price NaN.
        addProperty(factory.stringProperty("Price", "Close", items.elements()));
        addProperty(factory.intProperty("AMA Length", 10, 1, 10000));
        addProperty(factory.intProperty("Fast Length", 2, 1, 10000));
        addProperty(factory.intProperty("Slow Length", 30, 1, 10000));
        addProperty(factory.intProperty("Filter Percentage", 15, 10, 100));
        addNamePart("Price");
        addNamePart("AMA Length");
        addNamePart("Fast Length");
        addNamePart("Slow Length");
        addNamePart("Filter Percentage");

        setComponentProperty(NAME, "Line Color", Color.BLUE);
        setComponentProperty(NAME, "Line Width", Integer.valueOf(1));
        setComponentProperty(NAME, "Line Style", "Continuous");
    }

    @Override
    protected void recalculate() {
        AbstractChart d = getDataSet();
        if (d == null) {
            return;
        }
        underlyingPrices = d.getStartTime();
        highSource = new HighPrice();
        lowSource = new LowPrice();
        closeSource = new ClosePrice();
        openSource = new BarFirstValue();
        hlMidSource = new MedianPrice();
        hlcMidSource = new TypicalPrice();
        hlcoMidSource = new OhlcAverage();
        rangeAverage = new StandardDeviation(deltaSource, underlyingPrices);
        amaCalc = new AdaptiveAverageIndicator(priceSource, underlyingPrices);
    }

    @Override
    protected double computeComponentValue(String name, Object d) {
        double rv = Double.NaN;
        if (name.equals(NAME)) {
            rv = computeWave(d);
        }
        return rv;
    }

    // 1 when the AMA rises above its bound by the filter, -1 when it falls below, else 0
    private double computeWave(Object point) {
        double nRet = getValue(point, NAME);
        if (Double.isNaN(nRet)) {
            int length = ((Integer) getProperty("AMA Length").getValue())
                    .intValue();
            int percentage = ((Integer) getProperty("Filter Percentage").getValue())
                    .intValue();
            double smoothedAvg = smoothedSource.value(point);
            // The filter is a percentage of the deviation of average changes over AMA Length bars.
            // For example, 15 with a deviation of 0.4 gives a delta of 0.06.
            double delta = percentage / 100.0
                    * rangeAverage.stdDev(point, deltaSource, length);
            double lower = lowerSource.value(point);
            double upper = upperSource.value(point);
            // The rise test runs first, so the result is 1 when both differences exceed delta.
            // With NaN inputs both comparisons are false, so 0 is returned and cached.
            if (smoothedAvg - lower > delta) {
                nRet = 1;
            } else if (upper - smoothedAvg > delta) {
                nRet = -1;
            } else {
                nRet = 0;
            }
            putValue(point, NAME, nRet);
        }
        return nRet;
    }

    final double selectedPrice(Object point) {
        // A null point yields NaN without touching the cache.
        if (point == null) {
            return Double.NaN;
        }
        double rv = getValue(point, "VS1");
        if (Double.isNaN(rv)) {
            String p = (String) getProperty("Price").getValue();
            if (p.equals("High")) {
                rv = highSource.value(point);
            } else if (p.equals("Low")) {
                rv = lowSource.value(point);
            } else if (p.equals("Open")) {
                rv = openSource.value(point);
            } else if (p.equals("Close")) {
                rv = closeSource.value(point);
            } else if (p.equals("HL MidPoint")) {
                rv = hlMidSource.value(point);
            } else if (p.equals("HLC MidPoint")) {
                rv = hlcMidSource.value(point);
            } else if (p.equals("HLCO MidPoint")) {
                rv = hlcoMidSource.value(point);
            }
            // NaN is stored too. Because NaN reads back as missing, such points are recomputed on
            // every call.
            putValue(point, "VS1", rv);
        }
        return rv;
    }

    final double computeAma(Object point) {

        double rv = getValue(point, "VSk");

        if (Double.isNaN(rv)) {

            int length = ((Integer) getProperty("AMA Length").getValue())
                    .intValue();
            int fast = ((Integer) getProperty("Fast Length").getValue())
                    .intValue();
            int slow = ((Integer) getProperty("Slow Length").getValue())
                    .intValue();

            // The average reads prices through priceSource, so the Price property controls its
            // input.
            rv = amaCalc.computeAdaptive(point, priceSource, length, fast, slow);

            putValue(point, "VSk", rv);
        }

        return rv;
    }

    /**
     * The change in the average from the previous bar to this one. For example, 101.5 now and
     * 101.2 before gives 0.3.
     */
    final double priceDelta(Object point) {
        double rv = getValue(point, "VS2");
        if (Double.isNaN(rv)) {
            double previous = smoothedSource.value(point);
            // An offset of -1 on the chart's start-time series selects the previous bar.
            Object x = dataSet.getStartTime().getRawValue(point, -1);
            rv = previous - smoothedSource.value(x);
            putValue(point, "VS2", rv);
        }
        return rv;
    }

    /**
     * If the average fell below the previous bar's average, the bound is the current average;
     * otherwise it is the previous bar's selected price. For example, an average of 100 after 101
     * gives 100, and 102 after 101 gives the previous price.
     */
    final double lowerBoundValue(Object point) {
        double rv = getValue(point, "VS3");
        if (Double.isNaN(rv)) {
            double x = smoothedSource.value(point);
            Object p = underlyingPrices.getRawValue(point, -1);
            if (x < smoothedSource.value(p)) {
                rv = x;
            } else {
                rv = priceSource.value(p);
            }
            putValue(point, "VS3", rv);
        }
        return rv;
    }

    /**
     * The mirror of lowerBoundValue. A rise keeps the current average as the bound; otherwise the
     * previous bar's selected price is used.
     */
    final double upperBoundValue(Object point) {
        double rv = getValue(point, "VS4");
        if (Double.isNaN(rv)) {
            double x = smoothedSource.value(point);
            Object p = underlyingPrices.getRawValue(point, -1);
            if (x > smoothedSource.value(p)) {
                rv = x;
            } else {
                rv = priceSource.value(p);
            }
            putValue(point, "VS4", rv);
        }
        return rv;
    }
}
