package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.chart.AbstractIndicator;
import CVS.indicators2.RegressionSlopeIndicator;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

/**
 * Indicator computes RLS value.
 */
public class RegressionLineSlope extends AbstractIndicator {

	/** Pattern for high price. */
	private HighPrice high;

	/** Pattern for low price. */
	private LowPrice low;

	/** Pattern for close price. */
	private ClosePrice close;

	/** Slope indicator. */
	private RegressionSlopeIndicator slope;

	/** Price values for slope. */
	private RegressionSlopeSource source;

	/**
	 * Constructs indicator.
	 */
	public RegressionLineSlope() {
		// Created in the constructor so that initialize can hand it to RegressionSlopeIndicator.
		source = new RegressionSlopeSource(this);
		setCategory(IndicatorGroup.WAVES);
		setType("RLS");
		setDescription("Regression Line Slope");
		addComponent("RLS", "Lines");
		PropertyFactory factory = PropertyFactory.getInstance();
		Vector values = new Vector(3);
		values.addElement("Close");
		values.addElement("High");
		values.addElement("Low");
		addProperty(factory.stringProperty("Price", "Close", values.elements()));
		// Length is in the range 1 to 10000, default 18 bars.
		addProperty(factory.intProperty("Length", 18, 1, 10000));
		addNamePart("Price");
		addNamePart("Length");
		setComponentProperty("RLS", "Line Color", Color.WHITE);
		setComponentProperty("RLS", "Line Width", Integer.valueOf(1));
		setComponentProperty("RLS", "Line Style", "Continuous");
	}

	/**
	 * Called to compute component.
	 * 
	 * @param key
	 *            component name.
	 * @param pt
	 *            data point.
	 * @return value at the data point.
	 */
	@Override
	protected double calculate(String key, Object pt) {
		double v = Double.NaN;
		Integer len = (Integer) getProperty("Length").getValue();
		// There is one component, so the key is not checked.
		return slope.compute(pt, source, len);
	}

	/**
	 * Initializes pattern and slope indicators.
	 */
	@Override
	protected void initialize() {
		// With no chart attached, nothing is created and slope stays null.
		AbstractChart d = getChart();
		if (d == null) {
			return;
		}
		SeriesAccessor p = d.getSeries();
		high = new HighPrice();
		low = new LowPrice();
		close = new ClosePrice();
		slope = new RegressionSlopeIndicator(source, p);
	}

	/**
	 * Returns current price value.
	 * 
	 * @param pt
	 *            data point.
	 * @return price.
	 */
	final double getSelectedPrice(Object pt) {
		// Caches the chosen price per point under "VS1". A choice outside High, Low and Close
		// leaves NaN stored.
		double v = getValue(pt, "VS1");
		if (Double.isNaN(v)) {
			Property p = getProperty("Price");
			String key = (String) p.getValue();
			if (key.equals("High")) {
				v = high.value(pt);
			} else if (key.equals("Low")) {
				v = low.value(pt);
			} else if (key.equals("Close")) {
				v = close.value(pt);
			}
			putValue(pt, "VS1", v);
		}
		return v;
	}
}
