/*
 * Draws SMA, EMA and SHMA lines of one user-chosen price, each with its own length property.
 * recalculate creates the price sources and the three calculators. computeComponentValue sends
 * each component id to a helper that returns the bar's cached result or asks its calculator,
 * passing the VmaPriceSource, whose value method calls selectPrice. Results are cached per bar
 * under the component's name and the chosen price under VS1, with NaN standing for an empty slot.
 * Every source and calculator starts null, so recalculate must run with a chart attached first.
 */
package CVS.indicators.movingaverage;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.indicators2.SimpleMovingAverage;
import CVS.indicators2.WildersAverage;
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
 * Plots three averages of the selected price (SMA, EMA and SHMA),
 * each with its own length.
 */
public class VariableMovingAverage extends AbstractIndicator {
    /**
     * Price sources, one per Price choice; they are rebuilt in each recalculate and read by
     * selectPrice.
     */
    private ClosePrice closeSource;
    private LowPrice lowSource;
    private HighPrice highSource;
    private BarFirstValue openSource;
    private MedianPrice hlMidPointSource;
    private TypicalPrice hlcMidPointSource;
    private OhlcAverage hlcoMidPointSource;
    private SimpleMovingAverage smaCalculator;
    private EmaIndicator emaCalculator;
    private WildersAverage shmaCalculator;
    /**
     * Shared by all three calculators; it forwards each price request to selectPrice.
     */
    private VmaPriceSource priceSource = new VmaPriceSource(this);

    public VariableMovingAverage() {
        setShowAll(true);
        setCategory(IndicatorGroup.AVERAGES);
        setType("VMA");
        setDescription("Variable Moving Average");
        addComponent("SMA", "Lines");
        addComponent("EMA", "Lines");
        addComponent("SHMA", "Lines");

        PropertyFactory pf = PropertyFactory.getInstance();

        // Labels must match the branches in selectPrice; an unmatched one leaves the price NaN.
        Vector v = new Vector(7);
        v.addElement("Close");
        v.addElement("Open");
        v.addElement("High");
        v.addElement("Low");
        v.addElement("HL MidPoint");
        v.addElement("HLC MidPoint");
        v.addElement("HLCO MidPoint");
        addProperty(pf.stringProperty("Price", "Close", v.elements()));
        // Separate lengths let the three lines differ, and each helper reads only its own.
        addProperty(pf.intProperty("SMA Length", 10, 1, 10000));
        addProperty(pf.intProperty("EMA Length", 10, 1, 10000));
        addProperty(pf.intProperty("SHMA Length", 10, 1, 10000));

        addNamePart("Price");
        addNamePart("SMA Length");
        addNamePart("EMA Length");
        addNamePart("SHMA Length");
        setComponentProperty("SMA", "Line Color", Color.WHITE);
        setComponentProperty("SMA", "Line Width", Integer.valueOf(1));
        setComponentProperty("SMA", "Line Style", "Continuous");
        setComponentProperty("EMA", "Line Color", Color.RED);
        setComponentProperty("EMA", "Line Width", Integer.valueOf(1));
        setComponentProperty("EMA", "Line Style", "Continuous");
        setComponentProperty("SHMA", "Line Color", Color.BLUE);
        setComponentProperty("SHMA", "Line Width", Integer.valueOf(1));
        setComponentProperty("SHMA", "Line Style", "Continuous");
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
        smaCalculator = new SimpleMovingAverage(highSource, dates);
        emaCalculator = new EmaIndicator(highSource, dates);
        shmaCalculator = new WildersAverage(highSource, dates);
    }

    @Override
    protected double computeComponentValue(String componentId, Object o) {
        double value = Double.NaN;

        // Any id other than SMA or EMA falls to the SHMA branch, so an unknown id gets the SHMA
        // value.
        if (componentId.equals("SMA")) {
            value = computeSma(o);
        } else if (componentId.equals("EMA")) {
            value = computeEma(o);
        } else {
            value = computeShma(o);
        }
        return value;
    }

    /**
     * Cache-first: a stored SMA is returned as is. On a miss the current SMA Length is read, the
     * calculator runs and its result is stored for the bar.
     */
    private double computeSma(Object o) {
        double value = Double.NaN;

        value = getValue(o, "SMA");
        if (Double.isNaN(value)) {
            Integer length = (Integer) getProperty("SMA Length").getValue();
            value = smaCalculator.compute(o, priceSource, length);
            // Once stored, a later change of SMA Length does not alter this bar's value while the
            // SMA entry stays.
            putValue(o, "SMA", value);
        }

        return value;
    }

    /**
     * Same cache-first flow as computeSma, keyed EMA and using EMA Length.
     */
    private double computeEma(Object o) {
        double value = Double.NaN;

        value = getValue(o, "EMA");
        if (Double.isNaN(value)) {
            Integer length = (Integer) getProperty("EMA Length").getValue();
            value = emaCalculator.compute(o, priceSource, length);
            putValue(o, "EMA", value);
        }

        return value;
    }

    /**
     * Same flow again, keyed SHMA and using SHMA Length.
     */
    private double computeShma(Object o) {
        double value = Double.NaN;

        value = getValue(o, "SHMA");
        if (Double.isNaN(value)) {
            Integer length = (Integer) getProperty("SHMA Length").getValue();
            // A NaN result is stored, but since NaN reads as a miss it is recomputed on the next
            // request.
            value = shmaCalculator.compute(o, priceSource, length);
            putValue(o, "SHMA", value);
        }

        return value;
    }

    /**
     * Value of the price selected in the "Price" property for the given bar,
     * cached under "VS1". Used through the price source.
     */
    final double selectPrice(Object o) {
        double value = Double.NaN;

        // Shared by all three lines, so a non-NaN price for a bar is looked up once, whichever
        // line asks first.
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
            // A Price string outside the seven labels stores NaN, so such bars stay uncached.
            putValue(o, "VS1", value);
        }
        return value;
    }
}
