/*
 * Draws three linear-regression lines over the same chosen price (close, high or low), each with
 * its own bar count: 20, 40 and 60 by default. initialize builds a LinearRegressionForecast over
 * the chart series and a RegressionLinesSource bound to this indicator. calculate picks the length
 * that matches the component key and delegates to it. getSelectedPrice maps the Price property to
 * a price pattern and caches the result per point under "VS1".
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.chart.AbstractIndicator;
import CVS.indicators2.LinearRegressionForecast;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;

import java.awt.Color;
import java.util.Vector;

/**
 * Indicator generates three regression lines, which are calculated for
 * different time ranges.
 */
public class RegressionLines extends AbstractIndicator {

	/** Pattern for high price. */
	private HighPrice high;

	/** Pattern for low price. */
	private LowPrice low;

	/** Pattern for close price. */
	private CVS.candle.pattern.ClosePrice close;

	/** Regression indicator. */
	private LinearRegressionForecast regression;

	/** Price values for regression. */
	private RegressionLinesSource source;

	/**
	 * Constructs indicator.
	 */
	public RegressionLines() {
		// Created in the constructor, before initialize, so the same source instance is handed to
		// LinearRegressionForecast and to each compute call.
		source = new RegressionLinesSource(this);
		setCategory(IndicatorGroup.AVERAGES);
		setType("RL");
		setShowAll(true);
		setDescription("Regression Lines");
		addComponent("First", "Lines");
		addComponent("Second", "Lines");
		addComponent("Third", "Lines");
		PropertyFactory factory = PropertyFactory.getInstance();
		Vector values = new Vector(3);
		values.addElement("Close");
		values.addElement("High");
		values.addElement("Low");
		addProperty(factory.stringProperty("Price", "Close", values.elements()));
		// Each length ranges from 1 to 10000; the three are independent, so they need not be in
		// increasing order.
		addProperty(factory.intProperty("First Bar Length", 20, 1, 10000));
		addProperty(factory.intProperty("Second Bar Length", 40, 1, 10000));
		addProperty(factory.intProperty("Third Bar Length", 60, 1, 10000));
		addNamePart("Price");
		addNamePart("First Bar Length");
		addNamePart("Second Bar Length");
		addNamePart("Third Bar Length");
		setComponentProperty("First", "Line Color", Color.WHITE);
		setComponentProperty("First", "Line Width", Integer.valueOf(1));
		setComponentProperty("First", "Line Style", "Continuous");
		setComponentProperty("Second", "Line Color", Color.RED);
		setComponentProperty("Second", "Line Width", Integer.valueOf(1));
		setComponentProperty("Second", "Line Style", "Continuous");
		setComponentProperty("Third", "Line Color", Color.BLUE);
		setComponentProperty("Third", "Line Width", Integer.valueOf(1));
		setComponentProperty("Third", "Line Style", "Continuous");
	}

	/**
	 * Computes regression values.
	 * 
	 * @param key
	 *            name of component.
	 * @param pt
	 *            data point.
	 * @return regression value.
	 */
	@Override
	protected double calculate(String key, Object pt) {
		double v = Double.NaN;
		Integer len = null;
		// Component names select the length; the same regression object serves all three lines,
		// differing only in the length passed.
		if (key.equals("First")) {
			len = (Integer) getProperty("First Bar Length").getValue();
		} else if (key.equals("Second")) {
			len = (Integer) getProperty("Second Bar Length").getValue();
		} else if (key.equals("Third")) {
			len = (Integer) getProperty("Third Bar Length").getValue();
		} else {
			// Any other key gets a length of 0, outside the 1 to 10000 range the properties allow.
			len = new Integer(0);
		}
		return regression.compute(pt, source, len);
	}

	/**
	 * Initializes price and regression objects.
	 */
	@Override
	protected void initialize() {
		// With no chart the patterns and regression stay null, so calculate needs initialize to
		// have run with a chart attached.
		AbstractChart d = getChart();
		if (d == null) {
			return;
		}
		SeriesAccessor p = d.getSeries();
		high = new HighPrice();
		low = new LowPrice();
		close = new CVS.candle.pattern.ClosePrice();
		regression = new LinearRegressionForecast(source, p);
	}

	/**
	 * Returns current value for price.
	 * 
	 * @param pt
	 *            data point.
	 * @return value for the price.
	 */
	final double getSelectedPrice(Object pt) {
		// Cache lookup: NaN means not yet computed for this point.
		double v = getValue(pt, "VS1");
		if (Double.isNaN(v)) {
			Property p = getProperty("Price");
			String key = (String) p.getValue();
			if (key.equals("High")) {
				// Only the three listed price names are handled; any other value leaves NaN.
				v = high.value(pt);
			} else if (key.equals("Low")) {
				v = low.value(pt);
			} else if (key.equals("Close")) {
				v = close.value(pt);
			}
			// The cached price is shared by all three lines, because it does not depend on the
			// component key.
			putValue(pt, "VS1", v);
		}
		return v;
	}
}
