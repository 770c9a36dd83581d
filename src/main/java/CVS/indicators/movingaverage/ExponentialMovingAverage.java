/*
 * Plots an EMA line over the price chart. The constructor declares the plot, a Price choice among
 * seven candle values and a Length from 1 to 10000. Once a chart exists, initialize creates the
 * price sources and an EmaIndicator. calculate passes valueSource and the current Length to that
 * calculator, and valueSource calls back into getPrice. getPrice maps the Price name to one source
 * and caches the price per candle under VS1.
 */
package CVS.indicators.movingaverage;

import CVS.chart.AbstractIndicator;
import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.indicators2.EmaIndicator;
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

public class ExponentialMovingAverage extends AbstractIndicator {

    private ClosePrice closeSource;
    private LowPrice lowSource;
    private HighPrice highSource;
    private BarFirstValue openSource;
    private MedianPrice hlMidSource;
    private TypicalPrice hlcMidSource;
    private OhlcAverage hlcoMidSource;

    /**
     * This stays null until initialize finds a chart, so calculate needs initialize to have
     * succeeded first.
     */
    private EmaIndicator calculator;
    /**
     * It keeps a reference to this indicator, so each value call goes back to getPrice and its
     * cache.
     */
    private EmaSource valueSource = new EmaSource(this);

    public ExponentialMovingAverage() {

        setOverlay(true);
        setGroup(IndicatorGroup.AVERAGES);
        setShortName("EMA");
        setLongName("Exponential Moving Average");
        addPlot("EMA", "Lines");

        // Set up property meta-data...
        PropertyFactory pf = PropertyFactory.getInstance();
        // The strings added here are the only Price values that getPrice recognises.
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
        setPlotAttribute("EMA", "Line Color", Color.GREEN);
        setPlotAttribute("EMA", "Line Width", 1);
        setPlotAttribute("EMA", "Line Style", "Continuous");
    }

    @Override
    protected void initialize() {
        AbstractChart ppv = getChartRefresher();

        // An early return leaves every source and the calculator null.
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

        // This is built after the sources because it takes highSource, which is still null before
        // the assignments above.
        calculator = new EmaIndicator(highSource, ds);
    }

    @Override
    protected double calculate(String s, Object dataCandle) {
        double dbl = Double.NaN;

        // The cast relies on Length being created with intProperty, whose bounds keep it between 1
        // and 10000.
        Integer dints = (Integer) getProperty("Length").getValue();

        dbl = calculator.compute(dataCandle, valueSource, dints);
        return dbl;
    }

    final double getPrice(Object dataCandle) {
        double dbl = getCachedValue(dataCandle, "VS1");
        // NaN is the miss marker, so a price that is genuinely NaN is never served from the cache.
        if (Double.isNaN(dbl)) {
            String price = (String) getProperty("Price").getValue();
            if (price.equals("High")) {
                dbl = highSource.value(dataCandle);
            } else if (price.equals("Low")) {
                dbl = lowSource.value(dataCandle);
            } else if (price.equals("Open")) {
                dbl = openSource.value(dataCandle);
            } else if (price.equals("Close")) {
                dbl = closeSource.value(dataCandle);
            } else if (price.equals("HL MidPoint")) {
                dbl = hlMidSource.value(dataCandle);
            } else if (price.equals("HLC MidPoint")) {
                dbl = hlcMidSource.value(dataCandle);
            } else if (price.equals("HLCO MidPoint")) {
                dbl = hlcoMidSource.value(dataCandle);
            }
            // If no branch matched, NaN is stored here.
            setCachedValue(dataCandle, "VS1", dbl);
        }
        return dbl;
    }
}
