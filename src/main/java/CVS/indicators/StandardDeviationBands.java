package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.chart.AbstractIndicator;
import CVS.indicators2.HalfPeriodAverage;
import CVS.indicators2.SimpleMovingAverage;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

/**
 * Indicator draws Standard Deviation Bands on the plot.
 */
public class StandardDeviationBands extends AbstractIndicator {

	/**
	 * Pattern to access close price.
	 */
	private ClosePrice close;

	/**
	 * Pattern to access low price.
	 */
	private LowPrice low;

	/**
	 * Pattern to access high price.
	 */
	private HighPrice high;

	/**
	 * Pattern to access open price for the bar.
	 */
	private BarFirstValue open;

	/**
	 * Pattern to access median price.
	 */
	private MedianPrice hlMidPoint;

	/**
	 * Pattern to access typical price.
	 */
	private TypicalPrice hlcMidPoint;

	/**
	 * Pattern to access ohlc price.
	 */
	private OhlcAverage hlcoMidPoint;

	/**
	 * Indicator to compute average.
	 */
	private HalfPeriodAverage averageCalc;

    /**
	 * Indicator to compute the mean used by the deviation.
     */
    private SimpleMovingAverage deviationCalc;

    /**
     * Values for SD.
     */
    private PriceChangeSource deviationSource = new PriceChangeSource(this);

    /**
     * Supplies the selected price to HalfPeriodAverage for the middle line.
     */
    private BandsPriceSource bandsSource = new BandsPriceSource(this);

    /**
     * Constructs indicator.
     */
    public StandardDeviationBands() {
        setShowAll(true);
        setCategory(IndicatorGroup.CHANNELS);
        setType("SDB");
        setDescription("Standard Deviation Bands");
        addComponent("Upper Band", "Lines");
        addComponent("Lower Band", "Lines");
        PropertyFactory factory = PropertyFactory.getInstance();
        Vector values = new Vector(7);
        values.addElement("Close");
        values.addElement("Open");
        values.addElement("High");
        values.addElement("Low");
        values.addElement("HL MidPoint");
        values.addElement("HLC MidPoint");
        values.addElement("HLCO MidPoint");
        addProperty(factory.stringProperty("Price", "Close", values.elements()));
        addProperty(factory.intProperty("Length", 18, 1, 10000));
        addNamePart("Price");
        addNamePart("Length");
        setComponentProperty("Upper Band", "Line Color", Color.WHITE);
        setComponentProperty("Upper Band", "Line Width", Integer.valueOf(1));
        setComponentProperty("Upper Band", "Line Style", "Continuous");
        setComponentProperty("Lower Band", "Line Color", Color.WHITE);
        setComponentProperty("Lower Band", "Line Width", Integer.valueOf(1));
        setComponentProperty("Lower Band", "Line Style", "Continuous");
        addExtraParam("Upper Band", "Line Color", "Lower Band", "Line Color");
        addExtraParam("Upper Band", "Line Width", "Lower Band", "Line Width");
        addExtraParam("Upper Band", "Line Style", "Lower Band", "Line Style");
    }

    /**
     * Returns value component value at the data point.
     *
     * @param key name of the component.
     * @param pt  data point.
     * @return value for the component.
     */
    @Override
    protected double calculate(String key, Object pt) {
        double v = Double.NaN;
        // Middle and shift are cached per point. If either is NaN, both bands are NaN.
        double middle = getAverage(pt);
        if (Double.isNaN(middle)) {
            return v;
        }
        double shift = getDeviationShift(pt);
        if (Double.isNaN(shift)) {
            return v;
        }
        if (key.equals("Upper Band")) {
            // The upper and lower bands sit the same distance above and below the middle.
            v = middle + shift;
        } else if (key.equals("Lower Band")) {
            v = middle - shift;
        }
        return v;
    }

    /**
     * Initializes internal price values and indicator.
     */
    @Override
    protected void initialize() {
        // With no chart attached, nothing is created.
        SeriesAccessor p = getPriceData();
        if (p == null) {
            return;
        }
        high = new HighPrice();
        low = new LowPrice();
        close = new ClosePrice();
        open = new BarFirstValue();
        hlMidPoint = new MedianPrice();
        hlcMidPoint = new TypicalPrice();
        hlcoMidPoint = new OhlcAverage();
        averageCalc = new HalfPeriodAverage(bandsSource, p);
        deviationCalc = new SimpleMovingAverage(deviationSource, p);
    }

    /**
     * Gets data series for the indicator.
     *
     * @return series for price data.
     */
    private SeriesAccessor getPriceData() {
        AbstractChart d = getChart();
        if (d == null) {
            return null;
        }
        return d.getSeries();
    }

    /**
     * Computes average value.
     *
     * @param pt data point.
     * @return average value.
     */
    private double getAverage(Object pt) {
        // Cached under "Middle", where NaN means not yet computed.
        double v = getValue(pt, "Middle");
        if (Double.isNaN(v)) {
            Integer len = (Integer) getProperty("Length").getValue();
            v = averageCalc.compute(pt, bandsSource, len);
            putValue(pt, "Middle", v);
        }
        return v;
    }

    /**
     * Returns deviation shift.
     *
     * @param pt data point.
     * @return deviation shift.
     */
    private double getDeviationShift(Object pt) {
        // Cached under "Shift". A NaN result is stored and recomputed on the next call.
        double v = getValue(pt, "Shift");
        if (Double.isNaN(v)) {
            v = computeDeviation(pt);
            putValue(pt, "Shift", v);
        }
        return v;
    }

    /**
     * Computes deviation shift from average line.
     *
     * @param pt data point.
     * @return deviation shift.
     */
    private double computeDeviation(Object pt) {
        // Shift is 2 * sqrt(sum((change - avg)^2) / Length). Example: Length 3 with changes 1, -1,
        // 3 and avg 1 gives squares 0, 4, 4. That sums to 8, and 2 * sqrt(8/3) is about 3.27.
        Integer len = (Integer) getProperty("Length").getValue();
        //compute average value
        double avg = getDeviation(pt);
        if(Double.isNaN(avg)) {
            return Double.NaN;
        }
        SeriesAccessor s = getPriceData();
        if (s == null) {
            return Double.NaN;
        }
        double v = 0;
        //create array of points
        CVS.collections.ObjectListView buf = s.toScreenPoint(pt, len);
        //check for minimum length
        if (buf.size() < len.intValue()) {
            return Double.NaN;
        }
        for(int i=0;i<buf.size();i++) {
            pt = buf.get(i);
            // Null entries add nothing, but the divisor stays Length.
            if(pt != null) {
                double vs1 = getPriceChange(pt);
                // One NaN change makes the whole window NaN.
                if(Double.isNaN(vs1)) {
                    return Double.NaN;
                }
                vs1 = Math.pow(vs1 - avg, 2);
                if(Double.isNaN(vs1)) {
                    return Double.NaN;
                }
                v += vs1;
            }
        }
        return 2.0*Math.sqrt((v / len.intValue()));
    }

    private double getDeviation(Object pt) {
        Integer len = (Integer)getProperty("Length").getValue();
        return deviationCalc.compute(pt, deviationSource, len);
    }

    /**
     * Returns current value for price.
     *
     * @param pt data point.
     * @return value for chosen type of price.
     */
    final double getPriceValue(Object pt) {
        // The price uses key "V" and the change uses "VS1". Both share one per-point store, so the
        // keys must differ.
        double v = getValue(pt, "V");
        if (Double.isNaN(v)) {
            Property p = getProperty("Price");
            String key = (String) p.getValue();
            if (key.equals("High")) {
                v = high.value(pt);
            } else if (key.equals("Low")) {
                v = low.value(pt);
            } else if (key.equals("Open")) {
                v = open.value(pt);
            } else if (key.equals("Close")) {
                v = close.value(pt);
            } else if (key.equals("HL MidPoint")) {
                v = hlMidPoint.value(pt);
            } else if (key.equals("HLC MidPoint")) {
                v = hlcMidPoint.value(pt);
            } else if (key.equals("HLCO MidPoint")) {
                v = hlcoMidPoint.value(pt);
            }
            putValue(pt, "V", v);
        }
        return v;
    }

    /**
     * Computes price change between current and previous bar.
     *
     * @param pt data point.
     * @return change in prices.
     */
    final double getPriceChange(Object pt) {
        double v = getValue(pt, "VS1");
        if (Double.isNaN(v)) {
            AbstractChart ds = getChart();
            if (ds == null) {
                return Double.NaN;
            }
            Object p = ds.getSeries().getRawValue(pt, -1);
            // The first bar has no predecessor. Its change is 0 and is not cached.
            if (p == null) {
                return 0;
            }
            double v2 = getPriceValue(p);
            double v1 = getPriceValue(pt);
            // The change is current minus previous. For example, a close of 102 after 100 gives 2.
            v = v1 - v2;
            putValue(pt, "VS1", v);
        }
        return v;
    }

}
