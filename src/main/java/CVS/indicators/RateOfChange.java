/*
 * Rate-of-change oscillator drawn with a constant zero line. The user picks one of seven price
 * types and a length. initialize builds the price patterns and a RateOfChangeIndicator over the
 * chart series and a RateOfChangeSource bound to this indicator. calculate passes the current
 * length to that indicator, and getSelectedPrice supplies prices per point, caching each under the
 * key "VS1".
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorGroup;
import CVS.chart.AbstractIndicator;
import CVS.indicators2.RateOfChangeIndicator;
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
 * Indicator computes ROC value.
 */
public class RateOfChange extends AbstractIndicator {

	/** Pattern for close price. */
	private ClosePrice close;

	/** Pattern for low price. */
	private LowPrice low;

	/** Pattern for high price. */
	private HighPrice high;

	/** Pattern for bar open price. */
	private CVS.candle.pattern.BarFirstValue open;

	/** Pattern for median price. */
	private MedianPrice hlMidPoint;

	/** Pattern for typical price. */
	private TypicalPrice hlcMidPoint;

	/** Pattern for ohlc price. */
	private OhlcAverage hlcoMidPoint;

	/** ROC indicator. */
	private RateOfChangeIndicator rateOfChange;

	/** Values for prices. */
	private RateOfChangeSource source = new RateOfChangeSource(this);

	/**
	 * Constructs indicator.
	 */
	public RateOfChange() {
		setCategory(IndicatorGroup.OSCILLATORS);
		setType("ROC");
		setDescription("Rate Of Change");
		addComponent("ROC", "Lines");
		// A derived component holding a fixed value of 0.0 rather than a computed series.
		addDerivedComponent("Zero Line", "Lines");
		setComponentValue("Zero Line", 0.0);
		PropertyFactory factory = PropertyFactory.getInstance();
		Vector values = new Vector(7);
		values.addElement("Close");
		values.addElement("Open");
		values.addElement("High");
		values.addElement("Low");
		values.addElement("HL MidPoint");
		values.addElement("HLC MidPoint");
		values.addElement("HLCO MidPoint");
		// Each choice must match a branch in getSelectedPrice exactly; an unmatched string yields
		// NaN prices.
		addProperty(factory.stringProperty("Price", "Close", values.elements()));
		addProperty(factory.intProperty("Length", 14, 1, 10000));
		addNamePart("Price");
		addNamePart("Length");
		setComponentProperty("ROC", "Line Color", Color.WHITE);
		setComponentProperty("ROC", "Line Width", Integer.valueOf(1));
		setComponentProperty("ROC", "Line Style", "Continuous");
		setComponentProperty("Zero Line", "Line Color", Color.GRAY);
		setComponentProperty("Zero Line", "Line Width", Integer.valueOf(1));
		setComponentProperty("Zero Line", "Line Style", "Interrupted");
	}

	/**
	 * Initializes price patterns.
	 */
	@Override
	protected void initialize() {
		// With no chart attached every field stays null, so calculate must not run before a chart
		// is set.
		AbstractChart d = getChart();
		if (d == null) {
			return;
		}
		SeriesAccessor p = d.getSeries();
		high = new HighPrice();
		low = new LowPrice();
		close = new ClosePrice();
		open = new CVS.candle.pattern.BarFirstValue();
		hlMidPoint = new MedianPrice();
		hlcMidPoint = new TypicalPrice();
		hlcoMidPoint = new OhlcAverage();
		// The same source object is passed again on each compute call in calculate.
		rateOfChange = new RateOfChangeIndicator(source, p);
	}

	/**
	 * Called to compute value.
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
		// The component key is not consulted; the result depends only on the point and the Length
		// property read on each call.
		Integer len = (Integer) getProperty("Length").getValue();
		return rateOfChange.compute(pt, source, len);
	}

	/**
	 * Returns current price value.
	 * 
	 * @param pt
	 *            data point.
	 * @return price.
	 */
	final double getSelectedPrice(Object pt) {
		// A NaN from the cache means the price is not yet known; for example, with Price "HL
		// MidPoint" the MedianPrice pattern supplies it.
		double v = getValue(pt, "VS1");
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
			// NaN is stored as well, so a point whose price stays NaN is looked up again on the
			// next call.
			putValue(pt, "VS1", v);
		}
		return v;
	}
}
