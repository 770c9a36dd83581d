/*
 * Plots Kaufman's adaptive moving average over the price chart. The constructor declares a plot
 * named by indicatorName, a Price choice, and three lengths (AMA, Fast and Slow). Once a chart
 * exists, initialize creates the seven price sources and an AdaptiveAverageIndicator. calculate
 * hands all three lengths and valueSource to computeAdaptive, and valueSource calls back into
 * getPrice. getPrice caches the selected price per candle under VS1 and swallows
 * NullPointerException, so a missing source yields the cached value instead of an error.
 */
package CVS.indicators.movingaverage;

import CVS.chart.AbstractIndicator;
import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.indicators2.AdaptiveAverageIndicator;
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

public class KaufmanAdaptiveMovingAverage extends AbstractIndicator {

    /**
     * This is used as the plot key both in addPlot and in each setPlotAttribute, so those calls
     * must use the same string. It differs from the short name KAMA.
     */
    private static String indicatorName = "Adaptive Moving Average";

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
    private AdaptiveAverageIndicator calculator;
    private KamaSource valueSource = new KamaSource(this);

    public KaufmanAdaptiveMovingAverage() {

        setOverlay(true);
        setGroup(IndicatorGroup.AVERAGES);
        setShortName("KAMA");
        setLongName("Kaufman's Adaptive Moving Average");
        addPlot(indicatorName, "Lines");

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
        // The defaults are AMA 10, Fast 2 and Slow 30, and each is bounded to 1 through 10000.
        // Nothing here forces Fast to be below Slow.
        addProperty(pf.intProperty("AMA Length", 10, 1, 10000));
        addProperty(pf.intProperty("Fast Length", 2, 1, 10000));
        addProperty(pf.intProperty("Slow Length", 30, 1, 10000));
        showProperty("Price");
        showProperty("AMA Length");
        showProperty("Fast Length");
        showProperty("Slow Length");

        // Line color and thickness for the indicator itself
        setPlotAttribute(indicatorName, "Line Color", Color.BLUE);
        setPlotAttribute(indicatorName, "Line Width", 1);
        setPlotAttribute(indicatorName, "Line Style", "Continuous");
    }

    @Override
    protected void initialize() {
        AbstractChart ppv = getChartRefresher();

        // With no chart, the sources stay null, and getPrice then falls into its
        // NullPointerException catch.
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

        // This is created after closeSource is assigned because it receives that source and the
        // series accessor.
        calculator = new AdaptiveAverageIndicator(closeSource, ds);
    }

    @Override
    protected double calculate(String name, Object dataCandle) {
        double dbl = Double.NaN;

        // All three lengths are read fresh on each call, so property edits reach computeAdaptive
        // on the next candle computed.
        Integer amaLength = (Integer) getProperty("AMA Length").getValue();
        Integer fastLength = (Integer) getProperty("Fast Length").getValue();
        Integer slowLength = (Integer) getProperty("Slow Length").getValue();

        dbl = calculator.computeAdaptive(dataCandle, valueSource, amaLength, fastLength, slowLength);
        return dbl;
    }

    final double getPrice(Object dataCandle) {
        // The value read here is what gets returned if the block below throws.
        double dbl = getCachedValue(dataCandle, "VS1");
        // A NullPointerException from a null source or a null Price value is caught. Then dbl
        // keeps the cache result, usually NaN on a miss, and nothing is cached.
        try {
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
		        // This is reached only when the branch above completed without throwing. If no
		        // name matched, the value is NaN.
		        setCachedValue(dataCandle, "VS1", dbl);
            }
        } catch (NullPointerException ex) {
        }
        return dbl;
    }
}
