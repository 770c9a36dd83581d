/*
 * Plots a T3 moving average over the price chart. The constructor declares a T3MA plot, a Price
 * choice, a Length and a double Volume factor from 0.0 to 5.0. Once a chart exists, initialize
 * creates the price sources and a T3Average bound to valueSource. calculate caches each candle's
 * result under T3MAVALUE and calls t3 only on a miss. The calculator reads prices through
 * valueSource into getPrice, which caches the chosen price under VS1.
 */
package CVS.indicators.movingaverage;

import CVS.chart.AbstractIndicator;
import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.indicators2.T3Average;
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

public class T3MovingAverage extends AbstractIndicator {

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
    private T3Average calculator;
    private T3Source valueSource = new T3Source(this);

    public T3MovingAverage() {

        setOverlay(true);
        setGroup(IndicatorGroup.AVERAGES);
        setShortName("T3MA");
        setLongName("T3 Moving Average");
        addPlot("T3MA", "Lines");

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
        addProperty(pf.intProperty("Length", 10, 1, 10000));
        // Volume defaults to 0.7 and is read back as a Double in calculate.
        addProperty(pf.doubleProperty("Volume", 0.7, 0.0, 5.0));
        showProperty("Price");
        showProperty("Length");
        showProperty("Volume");

        // Line color and thickness for the indicator itself
        setPlotAttribute("T3MA", "Line Color", new Color(5, 180, 180));
        setPlotAttribute("T3MA", "Line Width", 1);
        // This sets a plot attribute named Volume, which is separate from the Volume property that
        // calculate reads.
        setPlotAttribute("T3MA", "Volume", 0.0);
        setPlotAttribute("T3MA", "Line Style", "Continuous");
    }

    @Override
    protected void initialize() {
        AbstractChart ppv = getChartRefresher();

        // An early return leaves the sources and calculator null.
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
        calculator = new T3Average(valueSource, ds);
    }

    @Override
    protected double calculate(String s, Object dataCandle) {
        // There are two cache levels per candle. T3MAVALUE holds the final result here, and VS1
        // holds the input price in getPrice.
        double dbl = getCachedValue(dataCandle, "T3MAVALUE");
        // NaN signals a miss, so a candle whose T3 value comes out NaN is recomputed on every
        // call.
        if (Double.isNaN(dbl)) {
            Integer length = (Integer) getProperty("Length").getValue();
            Double volumeFactor = (Double) getProperty("Volume").getValue();

            dbl = calculator.t3(dataCandle, valueSource, length, volumeFactor);
            // Once stored, this value is returned for that candle without reading Length or Volume
            // again.
            setCachedValue(dataCandle, "T3MAVALUE", dbl);
        }
        return dbl;
    }

    /**
     * Returns the selected price of the candle, cached under "VS1"
     */
    final double getPrice(Object dataCandle) {
        // The NaN assigned here is overwritten by the cache read on the next line.
        double dbl = Double.NaN;
        dbl = getCachedValue(dataCandle, "VS1");
        // A cached NaN counts as no entry, so NaN prices are fetched again each time.
        if (Double.isNaN(dbl)) {
            String s = (String) getProperty("Price").getValue();
            if (s.equals("High")) {
                dbl = highSource.value(dataCandle);
            } else if (s.equals("Low")) {
                dbl = lowSource.value(dataCandle);
            } else if (s.equals("Open")) {
                dbl = openSource.value(dataCandle);
            } else if (s.equals("Close")) {
                dbl = closeSource.value(dataCandle);
            } else if (s.equals("HL MidPoint")) {
                dbl = hlMidSource.value(dataCandle);
            } else if (s.equals("HLC MidPoint")) {
                dbl = hlcMidSource.value(dataCandle);
            } else if (s.equals("HLCO MidPoint")) {
                dbl = hlcoMidSource.value(dataCandle);
            }
            // This stores NaN when the Price value matched none of the seven names.
            setCachedValue(dataCandle, "VS1", dbl);
        }
        return dbl;
    }
}
