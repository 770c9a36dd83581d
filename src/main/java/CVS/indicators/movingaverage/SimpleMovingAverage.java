/*
 * Plots a simple moving average over the price chart. The constructor declares an SMA plot, a
 * Price choice among seven candle values and a Length defaulting to 18. Once a chart exists,
 * initialize creates the price sources and a calculator from CVS.indicators2 bound to the series
 * accessor. calculate passes valueSource and Length to that calculator, and valueSource calls back
 * into getPrice. getPrice caches the chosen price per candle under the key VS1.
 */
package CVS.indicators.movingaverage;

import CVS.chart.AbstractIndicator;
import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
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

public class SimpleMovingAverage extends AbstractIndicator {

    private ClosePrice closeSource;
    private LowPrice lowSource;
    private HighPrice highSource;
    private BarFirstValue openSource;
    private MedianPrice hlMidSource;
    private TypicalPrice hlcMidSource;
    private OhlcAverage hlcoMidSource;

    /**
     * The type is fully qualified because its simple name matches this class's name.
     */
    private CVS.indicators2.SimpleMovingAverage calculator;
    private SimpleSource valueSource = new SimpleSource(this);

    public SimpleMovingAverage() {

        setOverlay(true);
        setGroup(IndicatorGroup.AVERAGES);
        setShortName("SMA");
        setLongName("Simple Moving Average");
        addPlot("SMA", "Lines");

        // Set up property meta-data...
        PropertyFactory pf = PropertyFactory.getInstance();
        // These names are matched literally in getPrice, so renaming one here requires the same
        // change there.
        Vector pV = new Vector(7);
        pV.addElement("Close");
        pV.addElement("Open");
        pV.addElement("High");
        pV.addElement("Low");
        pV.addElement("HL MidPoint");
        pV.addElement("HLC MidPoint");
        pV.addElement("HLCO MidPoint");
        addProperty(pf.stringProperty("Price", "Close", pV.elements()));
        addProperty(pf.intProperty("Length", 18, 1, 10000));
        showProperty("Price");
        showProperty("Length");

        // Line color and thickness for the indicator itself
        setPlotAttribute("SMA", "Line Color", new Color(204, 0, 0));
        setPlotAttribute("SMA", "Line Width", 1);
        setPlotAttribute("SMA", "Line Style", "Continuous");
    }

    @Override
    protected void initialize() {
        AbstractChart ppv = getChartRefresher();

        // An early return leaves the sources and calculator null, so calculate depends on a prior
        // initialize with a chart.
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

        // Set up the calculator
        calculator = new CVS.indicators2.SimpleMovingAverage(valueSource, ds);
    }

    @Override
    protected double calculate(String s, Object dataCandle) {
        double dbl = Double.NaN;

        // Length is limited to 1 through 10000 by its property definition. With the default 18,
        // the calculator is given 18.
        Integer lengthInt = (Integer) getProperty("Length").getValue();

        dbl = calculator.compute(dataCandle, valueSource, lengthInt);
        return dbl;
    }

    final double getPrice(Object dataCandle) {
        double dbl = getCachedValue(dataCandle, "VS1");
        // A cached NaN is treated as absent, so NaN prices are recomputed on each request.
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
            // This is reached for every miss. When the Price value matched no branch, it stores
            // NaN.
            setCachedValue(dataCandle, "VS1", dbl);
        }
        return dbl;
    }
}
