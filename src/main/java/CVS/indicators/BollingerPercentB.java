/*
 * Plots Bollinger %B: where the selected price sits between the lower and upper bands, with 0 at
 * the lower band and 1 at the upper. recalculate creates the price sources and the
 * SimpleMovingAverage, which reads prices back through PercentBPriceAccessor.
 * computeComponentValue takes the mean, a scaled deviation around that mean and the point's own
 * price, then normalises the price into the band range. Only prices are cached per point, under
 * "V"; the mean and the deviation are recomputed on each call.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.indicators2.SimpleMovingAverage;
import CVS.candle.pattern.BarFirstValue;
import CVS.candle.pattern.ClosePrice;
import CVS.candle.pattern.HighPrice;
import CVS.candle.pattern.LowPrice;
import CVS.candle.pattern.MedianPrice;
import CVS.candle.pattern.OhlcAverage;
import CVS.candle.pattern.TypicalPrice;
import CVS.properties.PropertyFactory;
import CVS.collections.ObjectListView;

import java.awt.Color;
import java.util.Vector;

public class BollingerPercentB extends AbstractIndicator {

	private ClosePrice closeSource;
	private LowPrice lowSource;
	private HighPrice highSource;
	private BarFirstValue openSource;
	private MedianPrice hlMidSource;
	private TypicalPrice hlcMidSource;
	private OhlcAverage hlcoMidSource;
	private SimpleMovingAverage average;
	private PercentBPriceAccessor priceAccessor = new PercentBPriceAccessor(this);

	/**
	 * Constructor of BollingerPercentB.
	 */
	public BollingerPercentB() {

		super();
		setCategory(IndicatorGroup.WAVES);
		setType("BB%");
		setDescription("Bollinger Bands %");
		addComponent("BB%", "Lines");
		PropertyFactory factory = PropertyFactory.getInstance();
		Vector<Object> choicesVector = new Vector<Object>(7);
		choicesVector.addElement("Close");
		choicesVector.addElement("Open");
		choicesVector.addElement("High");
		choicesVector.addElement("Low");
		choicesVector.addElement("HL MidPoint");
		choicesVector.addElement("HLC MidPoint");
		choicesVector.addElement("HLCO MidPoint");
		addProperty(factory.stringProperty("Price", "Close", choicesVector.elements()));
		addProperty(factory.doubleProperty("Std Deviation", 2.0, 0.0, 10000.0));
		// Length defaults to 18 with bounds 1 and 10000. The deviation multiplier defaults to 2.0
		// with bounds 0.0 and 10000.0.
		addProperty(factory.intProperty("Length", 18, 1, 10000));
		addNamePart("Price");
		addNamePart("Std Deviation");
		addNamePart("Length");
		// set line visual properties
		setComponentProperty("BB%", "Line Color", Color.WHITE);
		setComponentProperty("BB%", "Line Width", 1);
		setComponentProperty("BB%", "Line Style", "Continuous");
	}

	/**
	 * Creates the price sources and the moving average.
	 */
	@Override
	protected void recalculate() {

		SeriesAccessor sa = getPriceSeries();
		// If there is no data set, the fields stay null and later value requests depend on an
		// earlier successful call.
		if (sa == null) {
			return;
		}
		highSource = new HighPrice();
		lowSource = new LowPrice();
		closeSource = new ClosePrice();
		openSource = new BarFirstValue();
		hlMidSource = new MedianPrice();
		hlcMidSource = new TypicalPrice();
		hlcoMidSource = new OhlcAverage();
		average = new SimpleMovingAverage(priceAccessor, sa);
	}

	public SeriesAccessor getPriceSeries() {

		AbstractChart dataset = getDataSet();
		if (dataset == null) {
			return null;
		}
		return dataset.getStartTime();
	}

	/**
	 * @see CVS.chart.AbstractIndicator#computeComponentValue(java.lang.String,
	 *      java.lang.Object)
	 */
	@Override
	protected double computeComponentValue(String component, Object screenPoint) {

		double value = Double.NaN;
		double mean = getMiddleBand(screenPoint);
		if (Double.isNaN(mean)) {
			return value;
		}
		// The mean computed above is passed in, so the average is evaluated only once per call.
		double deviation = computeStdDev(screenPoint, mean);
		if (Double.isNaN(deviation)) {
			return value;
		}
		double price = getPrice(screenPoint);
		if (Double.isNaN(price)) {
			return value;
		}
		double upperBand = mean + deviation;
		double lowerBand = mean - deviation;
		// Equal bands occur when the deviation is 0, for instance with flat prices or a multiplier
		// of 0. The value then stays NaN instead of dividing by zero. For a price of 3, mean 2 and
		// deviation 1.633: lower 0.367, upper 3.633, and (3 − 0.367) / 3.266 ≈ 0.806.
		if (Double.compare(upperBand, lowerBand) != 0) {
			value = (price - lowerBand) / (upperBand - lowerBand);
		}
		return value;
	}

	private double getMiddleBand(Object screenPoint) {

		Integer length = (Integer) getProperty("Length").getValue();
		return average.compute(screenPoint, priceAccessor, length);
	}

	/**
	 * This mirrors the deviation in BollingerBands but takes the mean as a parameter. Squared
	 * differences over Length points are divided by Length, square-rooted and multiplied by "Std
	 * Deviation".
	 */
	private double computeStdDev(Object screenPoint, double mean) {

		Integer length = (Integer) getProperty("Length").getValue();
		Double stdDev = (Double) getProperty("Std Deviation").getValue();
		if (Double.isNaN(mean)) {
			return Double.NaN;
		}
		SeriesAccessor acc = getPriceSeries();
		if (acc == null) {
			return Double.NaN;
		}
		ObjectListView history = acc.toScreenPoint(screenPoint, length);
		// Fewer than Length points of history give NaN, so early bars have no %B value.
		if (history.size() < length.intValue()) {
			return Double.NaN;
		}
		double res = 0.0;
		for (int i = 0; i < history.size(); i++) {
			Object point = history.get(i);
			if (point == null) {
				continue;
			}
			double price = getPrice(point);
			if (Double.isNaN(price)) {
				return Double.NaN;
			}
			double value = Math.pow(price - mean, 2.0);
			if (Double.isNaN(value)) {
				return Double.NaN;
			}
			res += value;
		}
		return stdDev.doubleValue() * Math.sqrt(res / length.intValue());
	}

	final double getPrice(Object screenPoint) {

		// A NaN read from the cache means the price is not stored yet. An unmatched Price value
		// stores NaN, which causes a recompute each time.
		double price = getValue(screenPoint, "V");
		if (Double.isNaN(price)) {
			String priceType = (String) getProperty("Price").getValue();
			if (priceType.equals("High")) {
				price = highSource.value(screenPoint);
			} else if (priceType.equals("Low")) {
				price = lowSource.value(screenPoint);
			} else if (priceType.equals("Open")) {
				price = openSource.value(screenPoint);
			} else if (priceType.equals("Close")) {
				price = closeSource.value(screenPoint);
			} else if (priceType.equals("HL MidPoint")) {
				price = hlMidSource.value(screenPoint);
			} else if (priceType.equals("HLC MidPoint")) {
				price = hlcMidSource.value(screenPoint);
			} else if (priceType.equals("HLCO MidPoint")) {
				price = hlcoMidSource.value(screenPoint);
			}
			putValue(screenPoint, "V", price);
		}
		return price;
	}
}
