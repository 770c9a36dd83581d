/*
 * Plots a TEMA line over the price chart. The constructor declares the plot, a Price choice among
 * seven candle values and a Length from 1 to 10000. Once a chart exists, initialize creates the
 * price sources and a TripleExponentialAverage bound to valueSource and the series accessor.
 * calculate hands valueSource and Length to that calculator's compute. valueSource calls back into
 * getPrice, which caches the chosen price per candle under VS1.
 */
package CVS.indicators.movingaverage;

import CVS.chart.AbstractIndicator;
import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.indicators2.TripleExponentialAverage;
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

public class TripleExponentialMovingAverage extends AbstractIndicator {

    private ClosePrice closeSource;
    private LowPrice lowSource;
    private HighPrice highSource;
    private BarFirstValue openSource;
    private MedianPrice hlMidSource;
    private TypicalPrice hlcMidSource;
    private OhlcAverage hlcoMidSource;

    /**
     * This stays null until initialize runs with a chart present.
     */
    private TripleExponentialAverage calculator;
    /**
     * It stores this indicator, so every price the calculator reads goes through getPrice.
     */
    private TripleSource valueSource = new TripleSource(this);

    public TripleExponentialMovingAverage() {

        setOverlay(true);
        setGroup(IndicatorGroup.AVERAGES);
        setShortName("TEMA");
        setLongName("Triple Exponential Moving Average");
        addPlot("TEMA", "Lines");

        // Set up property meta-data...
        PropertyFactory pf = PropertyFactory.getInstance();
        // The seven names here are the only strings getPrice branches on.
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
        setPlotAttribute("TEMA", "Line Color", new Color(150, 250, 150));
        setPlotAttribute("TEMA", "Line Width", 1);
        setPlotAttribute("TEMA", "Line Style", "Continuous");
    }

    @Override
    protected void initialize() {
        AbstractChart ppv = getChartRefresher();

        // Without a chart, no sources or calculator are created, so calculate relies on an earlier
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

        // This is created after the sources, so the first getPrice call it triggers finds them
        // set.
        calculator = new TripleExponentialAverage(valueSource, ds);

    }

    @Override
    protected double calculate(String s, Object dataCandle) {
        double dbl = Double.NaN;

        // Length is read on each call and bounded to 1 through 10000 by the property definition.
        Integer tint = (Integer) getProperty("Length").getValue();

        // Let the calculator do all the hard computational work...
        dbl = calculator.compute(dataCandle, valueSource, tint);
        return dbl;
    }

    final double getPrice(Object dataCandle) {
        double dbl = Double.NaN;
        dbl = getCachedValue(dataCandle, "VS1");
        // A cached NaN is treated as missing, so NaN prices are looked up again every time.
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
            // This runs on every miss, storing NaN if the Price value matched no branch.
            setCachedValue(dataCandle, "VS1", dbl);
        }
        return dbl;
    }
}
