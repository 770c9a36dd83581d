/*
 * Computes a weighted moving average line of a user-chosen price. recalculate builds the seven
 * price sources and a LinearWeightedAverage given the WmaPriceSource, whose value method calls
 * back into selectPrice. computeComponentValue then asks the calculator for each bar with the
 * current Length. selectPrice resolves the Price property to one source and caches the bar's price
 * under VS1. The sources and calculator stay null until recalculate runs with a chart, so it must
 * precede any value request.
 */
package CVS.indicators.movingaverage;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.LinearWeightedAverage;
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

/**
 * Weighted moving average of the selected price.
 */
public class WeightedMovingAverage extends AbstractIndicator {
    /**
     * One source per Price label; all are recreated on every recalculate.
     */
    private ClosePrice closeSource;
    private LowPrice lowSource;
    private HighPrice highSource;
    private BarFirstValue openSource;
    private MedianPrice hlMidPointSource;
    private TypicalPrice hlcMidPointSource;
    private OhlcAverage hlcoMidPointSource;
    private LinearWeightedAverage wmaCalculator;
    /**
     * Created with the object so the calculator can be given it in recalculate.
     */
    private WmaPriceSource priceSource = new WmaPriceSource(this);

    public WeightedMovingAverage() {
        setShowAll(true);
        setCategory(IndicatorGroup.AVERAGES);
        setType("WMA");
        setDescription("Weighted Moving Average");
        addComponent("WMA", "Lines");

        PropertyFactory pf = PropertyFactory.getInstance();

        // Each label needs a matching branch in selectPrice, or bars with that choice get NaN.
        Vector v = new Vector(7);
        v.addElement("Close");
        v.addElement("Open");
        v.addElement("High");
        v.addElement("Low");
        v.addElement("HL MidPoint");
        v.addElement("HLC MidPoint");
        v.addElement("HLCO MidPoint");
        addProperty(pf.stringProperty("Price", "Close", v.elements()));
        addProperty(pf.intProperty("Length", 18, 1, 10000));

        addNamePart("Price");
        addNamePart("Length");
        setComponentProperty("WMA", "Line Color", new Color(204, 0, 0));
        setComponentProperty("WMA", "Line Width", Integer.valueOf(1));
        setComponentProperty("WMA", "Line Style", "Continuous");
    }

    @Override
    protected void recalculate() {
        AbstractChart s = getChart();
        if (s == null) {
            return;
        }
        SeriesAccessor dates = s.getStartTime();
        highSource = new HighPrice();
        lowSource = new LowPrice();
        closeSource = new ClosePrice();
        openSource = new BarFirstValue();
        hlMidPointSource = new MedianPrice();
        hlcMidPointSource = new TypicalPrice();
        hlcoMidPointSource = new OhlcAverage();
        // Passing the source keeps the calculator tied to whatever Price is selected when a price
        // is read.
        wmaCalculator = new LinearWeightedAverage(priceSource, dates);
    }

    @Override
    protected double computeComponentValue(String componentId, Object o) {
        double value = Double.NaN;

        // Unlike selectPrice, this method stores nothing; the calculator is asked on every call,
        // with Length read fresh each time.
        Integer length = (Integer) getProperty("Length").getValue();
        value = wmaCalculator.compute(o, priceSource, length);
        return value;
    }

    /**
     * Value of the price selected in the "Price" property for the given bar,
     * cached under "VS1". Used through the price source.
     */
    final double selectPrice(Object o) {
        double value = Double.NaN;

        // Cache lookup comes first. NaN counts as a miss, so a bar whose source yields NaN is
        // looked up again on each call.
        value = getValue(o, "VS1");
        if (Double.isNaN(value)) {
            String price = (String) getProperty("Price").getValue();
            if (price.equals("High")) {
                value = highSource.value(o);
            } else if (price.equals("Low")) {
                value = lowSource.value(o);
            } else if (price.equals("Open")) {
                value = openSource.value(o);
            } else if (price.equals("Close")) {
                value = closeSource.value(o);
            } else if (price.equals("HL MidPoint")) {
                value = hlMidPointSource.value(o);
            } else if (price.equals("HLC MidPoint")) {
                value = hlcMidPointSource.value(o);
            } else if (price.equals("HLCO MidPoint")) {
                value = hlcoMidPointSource.value(o);
            }
            // Example: with Price set to High, the first call stores highSource's value for the
            // bar under VS1, and a later switch to Low still returns that stored value while the
            // entry remains.
            putValue(o, "VS1", value);
        }
        return value;
    }
}
