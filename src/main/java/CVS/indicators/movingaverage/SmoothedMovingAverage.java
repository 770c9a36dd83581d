/*
 * Plots a smoothed moving average line over the price chart. The constructor declares an SHMA
 * plot, a Price choice among seven candle values and a Length defaulting to 9. Once a chart is
 * present, initialize creates the seven price sources and a WildersAverage bound to valueSource
 * and the series accessor. calculate passes Length to that calculator. valueSource calls back into
 * getPrice, which caches the selected price per candle under VS1.
 */
package CVS.indicators.movingaverage;

import CVS.chart.AbstractIndicator;
import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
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

public class SmoothedMovingAverage extends AbstractIndicator {

    private ClosePrice closeSource;
    private LowPrice lowSource;
    private HighPrice highSource;
    private BarFirstValue openSource;
    private MedianPrice hlMidSource;
    private TypicalPrice hlcMidSource;
    private OhlcAverage hlcoMidSource;

    /**
     * This stays null until initialize finds a chart.
     */
    private WildersAverage calculator;
    /**
     * It holds this indicator, so price reads from the calculator reach getPrice.
     */
    private SmoothedSource valueSource = new SmoothedSource(this);

    public SmoothedMovingAverage() {

        setOverlay(true);
        setGroup(IndicatorGroup.AVERAGES);
        setShortName("SHMA");
        setLongName("Smoothed Moving Average");
        addPlot("SHMA", "Lines");

        // Set up property meta-data...
        PropertyFactory pf = PropertyFactory.getInstance();
        Vector pV = new Vector(7);
        pV.addElement("Close");
        pV.addElement("Open");
        pV.addElement("High");
        pV.addElement("Low");
        pV.addElement("HL MidPoint");
        pV.addElement("HLC MidPoint");
        pV.addElement("HLCO MidPoint");
        addProperty(pf.stringProperty("Price", "Close", pV.elements()));
        // The default is 9, bounded to 1 through 10000 by the property.
        addProperty(pf.intProperty("Length", 9, 1, 10000));
        showProperty("Price");
        showProperty("Length");

        // Line color and thickness for the indicator itself
        setPlotAttribute("SHMA", "Line Color", Color.RED);
        setPlotAttribute("SHMA", "Line Width", 1);
        setPlotAttribute("SHMA", "Line Style", "Continuous");
    }

    @Override
    protected void initialize() {
        AbstractChart ppv = getChartRefresher();

        // Without a chart, every source and the calculator remain null.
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

        // This is built last, after the sources exist.
        calculator = new WildersAverage(valueSource, ds);
    }

    @Override
    protected double calculate(String s, Object dataCandle) {
        double dbl = Double.NaN;

        // The cast assumes the intProperty above, which stores an Integer.
        Integer dints = (Integer) getProperty("Length").getValue();

        dbl = calculator.compute(dataCandle, valueSource, dints);
        return dbl;
    }

    final double getPrice(Object dataCandle) {
        double dbl = getCachedValue(dataCandle, "VS1");
        // NaN is treated as a cache miss, so a candle whose chosen price is NaN is evaluated again
        // each time.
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
            // This caches the price for every miss, storing NaN when no branch matched.
            setCachedValue(dataCandle, "VS1", dbl);
        }
        return dbl;
    }
}
