/*
 * Plots a DEMA line over the price chart. The constructor declares the plot, a Price choice among
 * seven candle values and a Length from 1 to 10000. Once a chart is present, initialize builds one
 * source object per price choice and a DoubleExponential calculator bound to the chart's series
 * accessor. On each calculate call the calculator receives valueSource, which calls back into
 * getPrice. getPrice picks the source named by the Price property and caches the result per candle
 * under the key VS1.
 */
package CVS.indicators.movingaverage;

import CVS.chart.AbstractIndicator;
import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.indicators2.DoubleExponential;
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

public class DoubleExponentialMovingAverage extends AbstractIndicator {

    /**
     * These are created in initialize. Until it runs with a chart they stay null, so getPrice
     * cannot read a price.
     */
    private ClosePrice closeSource;
    private LowPrice lowSource;
    private HighPrice highSource;
    private BarFirstValue openSource;
    private MedianPrice hlMidSource;
    private TypicalPrice hlcMidSource;
    private OhlcAverage hlcoMidSource;

    private DoubleExponential calculator;
    /**
     * It is built during field initialization from this, but it only stores the reference and
     * reads nothing from the owner until value is called.
     */
    private DemaSource valueSource = new DemaSource(this);

    public DoubleExponentialMovingAverage() {

        setOverlay(true);
        setGroup(IndicatorGroup.AVERAGES);
        setShortName("DEMA");
        setLongName("Double Exponential Moving Average");
        addPlot("DEMA", "Lines");

        // Set up property meta-data...
        PropertyFactory pf = PropertyFactory.getInstance();
        // These seven names must match the strings tested in getPrice exactly, or the price for
        // that choice stays NaN.
        Vector pV = new Vector(7);
        pV.addElement("Close");
        pV.addElement("Open");
        pV.addElement("High");
        pV.addElement("Low");
        pV.addElement("HL MidPoint");
        pV.addElement("HLC MidPoint");
        pV.addElement("HLCO MidPoint");
        addProperty(pf.stringProperty("Price", "Close", pV.elements()));
        addProperty(pf.intProperty("Length", 10, 1, 10000));
        showProperty("Price");
        showProperty("Length");

        // Line color and thickness for the indicator itself
        setPlotAttribute("DEMA", "Line Color", Color.LIGHT_GRAY);
        setPlotAttribute("DEMA", "Line Width", 1);
        setPlotAttribute("DEMA", "Line Style", "Continuous");
    }

    @Override
    protected void initialize() {
        AbstractChart ppv = getChartRefresher();

        // With no chart, the sources and calculator stay null, so calculate depends on an earlier
        // successful initialize.
        if (ppv == null) {
            return;
        }
        SeriesAccessor ds = ppv.getStartTime();
        highSource = new HighPrice();
        lowSource = new LowPrice();
        closeSource = new ClosePrice();
        openSource = new BarFirstValue();
        hlMidSource = new MedianPrice();
        hlcMidSource = new TypicalPrice();
        hlcoMidSource = new OhlcAverage();

        calculator = new DoubleExponential(valueSource, ds);
    }

    @Override
    protected double calculate(String name, Object dataCandle) {
        double dbl = Double.NaN;

        // Length is read on every call rather than stored, so the value the calculator gets always
        // reflects the current property.
        Integer lengthInt = (Integer) getProperty("Length").getValue();

        dbl = calculator.compute(dataCandle, valueSource, lengthInt);
        return dbl;
    }

    final double getPrice(Object dataCandle) {
        double dbl = Double.NaN;
        dbl = getCachedValue(dataCandle, "VS1");
        // A NaN from the cache counts as a miss, so a candle whose selected price is itself NaN is
        // looked up again on every call.
        if (Double.isNaN(dbl)) {
            String priceString = (String) getProperty("Price").getValue();
            if (priceString.equals("High")) {
                dbl = highSource.value(dataCandle);
            } else if (priceString.equals("Low")) {
                dbl = lowSource.value(dataCandle);
            } else if (priceString.equals("Open")) {
                dbl = openSource.value(dataCandle);
            } else if (priceString.equals("Close")) {
                dbl = closeSource.value(dataCandle);
            } else if (priceString.equals("HL MidPoint")) {
                dbl = hlMidSource.value(dataCandle);
            } else if (priceString.equals("HLC MidPoint")) {
                dbl = hlcMidSource.value(dataCandle);
            } else if (priceString.equals("HLCO MidPoint")) {
                dbl = hlcoMidSource.value(dataCandle);
            }
            // This is stored even when no name matched above, in which case the cached value is
            // NaN.
            setCachedValue(dataCandle, "VS1", dbl);
        }
        return dbl;
    }
}
