/*
 * Draws two bands a fixed percentage above and below a simple moving average of a per-bar value.
 * That value is one of seven bar prices, or, when Price is Average, a simple or exponential moving
 * average of the Average Price selection over the same Length, so the bands then rest on an
 * average of an average. EnvelopesBandSource and EnvelopesAveragePriceSource feed bandSourceValue
 * and averagePriceComponent back into the average calculators. Results are cached per point under
 * MA, VS1 and VS2, and recalculate must run with a chart before any value is computed.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.EmaIndicator;
import CVS.indicators2.SimpleMovingAverage;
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

public class Envelopes extends AbstractIndicator {

    //source of the close price value
	private ClosePrice closeSource;
	private LowPrice lowSource;
	private HighPrice highSource;
	private BarFirstValue openSource;
	private MedianPrice hlMidSource;
	private TypicalPrice hlcMidSource;
	private OhlcAverage hlcoMidSource;

    //source of the Simple Moving Average
    private SimpleMovingAverage simpleMa;
    //source of the Exponential Moving Average
    private EmaIndicator expMa;
    /**
     * Inputs for the outer average (bandSourceValue) and for the inner average used by the Average
     * price option (averagePriceComponent).
     */
    private EnvelopesBandSource bandSource = new EnvelopesBandSource(this);
    private EnvelopesAveragePriceSource averagePriceSource =
        new EnvelopesAveragePriceSource(this);

	/**
	 * class is responsible for the displaying envelopes by the: upper band,
	 * lower band
	 */

    /**
     * constructor - creates a Envelopes instance with default parameters
     */
	public Envelopes() {

		setShowAll(true);
		setCategory(IndicatorGroup.CHANNELS);
		setType("ENV");
		setDescription("Envelopes");
		addComponent("Upper Band", "Lines");
		addComponent("Lower Band", "Lines");
		PropertyFactory t1 = PropertyFactory.getInstance();
		Vector vector = new Vector(8);
		vector.addElement("Close");
		vector.addElement("Open");
		vector.addElement("High");
		vector.addElement("Low");
		vector.addElement("HL MidPoint");
		vector.addElement("HLC MidPoint");
		vector.addElement("HLCO MidPoint");
		// Average is the only option here backed by a moving average instead of a bar price.
		vector.addElement("Average");
		addProperty(t1.stringProperty("Price", "Close", vector
				.elements()));
		Vector vector1 = new Vector(2);
		vector1.addElement("Normal");
		vector1.addElement("Exponential");
		// Consulted only when Price is Average; the outer band average is always simple.
		addProperty(t1.stringProperty("Moving Average", "Normal", vector1
				.elements()));
		Vector vector2 = new Vector(7);
		vector2.addElement("Close");
		vector2.addElement("Open");
		vector2.addElement("High");
		vector2.addElement("Low");
		vector2.addElement("HL MidPoint");
		vector2.addElement("HLC MidPoint");
		vector2.addElement("HLCO MidPoint");
        // This list leaves out Average, so averagePriceComponent never recurses into moving
        // averages.
        addProperty(t1.stringProperty("Average Price", "Close",
            vector2.elements()));
		addProperty(t1.intProperty("Length", 18, 1, 10000));
		// Range 0 to 100 percent; 0 puts both bands on the average itself.
		addProperty(t1.doubleProperty("Percentage", 1.0D, 0.0D, 100D));
		addNamePart("Length");
		addNamePart("Percentage");
		setComponentProperty("Upper Band", "Line Color", Color.cyan);
		setComponentProperty("Upper Band", "Line Width", Integer.valueOf(1));
		setComponentProperty("Upper Band", "Line Style", "Continuous");
		setComponentProperty("Lower Band", "Line Color", Color.cyan);
		setComponentProperty("Lower Band", "Line Width", Integer.valueOf(1));
		setComponentProperty("Lower Band", "Line Style", "Continuous");
		addExtraParam("Upper Band", "Line Color", "Lower Band", "Line Color");
		addExtraParam("Upper Band", "Line Width", "Lower Band", "Line Width");
		addExtraParam("Upper Band", "Line Style", "Lower Band", "Line Style");
	}

	@Override
	protected void recalculate() {

        AbstractChart chart = getDataSet();
		// With no chart the calculators stay unbuilt, and the compute paths would fail on null.
		if (chart == null) {
			return;
		}
		SeriesAccessor obj = chart.getStartTime();
		openSource = new BarFirstValue();
		lowSource = new LowPrice();
		closeSource = new ClosePrice();
		highSource = new HighPrice();
		hlMidSource = new MedianPrice();
		hlcMidSource = new TypicalPrice();
		hlcoMidSource = new OhlcAverage();
		// Both averages share the chart's series accessor; each compute call names its value
		// source explicitly.
		simpleMa = new SimpleMovingAverage(bandSource, obj);
		expMa = new EmaIndicator(averagePriceSource,
            obj);
	}

    /**
     * Calculates the envelopes value
     * @param s   the name of the envelopes component
     * @param obj the point for which the envelopes component value is calculated
     * @return the envelopes values
     */
    @Override
    protected double computeComponentValue(final String s,
            final Object obj) {

        double res = Double.NaN;
		Double percentage = (Double) getProperty("Percentage")
				.getValue();
		double ma = maValue(obj);
		// Example: average 50 and Percentage 1 give Upper 50.5 and Lower 49.5; any other component
		// name returns NaN.
		if (Double.isNaN(ma)) {
			return res;
		}
		if (s.equals("Upper Band")) {
			res = ma + (ma * percentage) / 100D;
		} else if (s.equals("Lower Band")) {
			res = ma - (ma * percentage) / 100D;
		}
		return res;
	}

    /**
     * Cached under MA and always simple, whatever Moving Average says.
     */
    private double maValue(final Object obj) {

        double res = getValue(obj, "MA");
        if (Double.isNaN(res)) {
            Integer length = (Integer) getProperty("Length").getValue();
            res = simpleMa.compute(obj, bandSource, length);
            putValue(obj, "MA", res);
        }
        return res;
    }

    final double bandSourceValue(final Object obj) {

        // All three properties are read on every cache miss, even when Price is not Average.
        double res = getValue(obj, "VS1");
        if (Double.isNaN(res)) {
            String s = (String) getProperty("Price").getValue();
            String ma = (String) getProperty("Moving Average").
                getValue();
            Integer length = (Integer)
                getProperty("Length").getValue();
            if (s.equals("High")) {
                res = highSource.value(obj);
            } else if (s.equals("Low")) {
                res = lowSource.value(obj);
            } else if (s.equals("Open")) {
                res = openSource.value(obj);
            } else if (s.equals("Close")) {
                res = closeSource.value(obj);
            } else if (s.equals("HL MidPoint")) {
                res = hlMidSource.value(obj);
            } else if (s.equals("HLC MidPoint")) {
                res = hlcMidSource.value(obj);
            } else if (s.equals("HLCO MidPoint")) {
                res = hlcoMidSource.value(obj);
            } else if (s.equals("Average")) {
                // Any value other than Exponential uses simpleMa, called here with
                // averagePriceSource instead of bandSource.
                if (ma.equals("Exponential")) {
                    res = expMa.compute(obj,
                            averagePriceSource, length);
                } else {
                    res = simpleMa.compute(obj, averagePriceSource, length);
                }
            }
            // An unmatched Price leaves NaN, which is stored but recomputed next time, since NaN
            // marks an empty cache slot.
            putValue(obj, "VS1", res);
        }
        return res;
    }

    /**
     * Takes a point's average price of the selected type: high price, low
     * price, open price, close price, median price, typical price, average
     * price
     * @param obj the point for which the  average price of the selected type
     *            is calculated
     * @return the average price of the selected type for the point
     */
    final double averagePriceComponent(final Object obj) {

        double res = Double.NaN;
        // Kept apart from VS1 so a bar's Average Price and Price selections can differ.
        res = getValue(obj, "VS2");
        if (Double.isNaN(res)) {
            String s = (String) getProperty("Average Price").getValue();
            if (s.equals("High")) {
                res = highSource.value(obj);
            } else if (s.equals("Low")) {
                res = lowSource.value(obj);
            } else if (s.equals("Open")) {
                res = openSource.value(obj);
            } else if (s.equals("Close")) {
                res = closeSource.value(obj);
            } else if (s.equals("HL MidPoint")) {
                res = hlMidSource.value(obj);
            } else if (s.equals("HLC MidPoint")) {
                res = hlcMidSource.value(obj);
            } else if (s.equals("HLCO MidPoint")) {
                res = hlcoMidSource.value(obj);
            }
            putValue(obj, "VS2", res);
        }
        return res;
    }
}
