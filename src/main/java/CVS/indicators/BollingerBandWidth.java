/*
 * Plots one line, the Bollinger band width, derived from a moving average and the standard
 * deviation of a user-chosen price. The constructor declares the price choice, the deviation
 * multiplier and the length properties. recalculate must run first: it creates the seven price
 * sources and the SimpleMovingAverage that getPrice and getMiddleBand rely on. For each screen
 * point, computeComponentValue takes the scaled deviation over the last Length points and doubles
 * it. Prices are cached per point under the key "V".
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

public class BollingerBandWidth extends AbstractIndicator {

	private ClosePrice closeSource;
	private LowPrice lowSource;
	private HighPrice highSource;
	private BarFirstValue openSource;
	private MedianPrice hlMidSource;
	private TypicalPrice hlcMidSource;
	private OhlcAverage hlcoMidSource;
	private SimpleMovingAverage average;
	/**
	 * The adapter receives this indicator, so the moving average reads its prices back through it.
	 */
	private SeriesAdapter priceAccessor = new SeriesAdapter(this);

	/**
	 * Constructor of BollingerBandWidth.
	 */
	public BollingerBandWidth() {

		super();
		setCategory(IndicatorGroup.WAVES);
		setType("BBW");
		setDescription("Bollinger Bands Width");
		addComponent("BBW", "Lines");
		PropertyFactory factory = PropertyFactory.getInstance();
		// The element order is the order of the choices offered. getPrice matches each string
		// exactly, so renaming an entry here needs the same change there.
		Vector<Object> choicesVector = new Vector<Object>(7);
		choicesVector.addElement("Close");
		choicesVector.addElement("Open");
		choicesVector.addElement("High");
		choicesVector.addElement("Low");
		choicesVector.addElement("HL MidPoint");
		choicesVector.addElement("HLC MidPoint");
		choicesVector.addElement("HLCO MidPoint");
		addProperty(factory.stringProperty("Price", "Close", choicesVector.elements()));
		// The multiplier defaults to 2.0 and is bounded by 0.0 and 10000.0. Length defaults to 18
		// and is bounded by 1 and 10000.
		addProperty(factory.doubleProperty("Std Deviation", 2.0, 0.0, 10000.0));
		addProperty(factory.intProperty("Length", 18, 1, 10000));
		addNamePart("Price");
		addNamePart("Std Deviation");
		addNamePart("Length");

		// установить прорисовку линий
		setComponentProperty("BBW", "Line Color", Color.WHITE);
		setComponentProperty("BBW", "Line Width", 1);
		setComponentProperty("BBW", "Line Style", "Continuous");
	}

	/**
	 * @see CVS.chart.AbstractIndicator#computeComponentValue(java.lang.String,
	 *      java.lang.Object)
	 */
	@Override
	protected double computeComponentValue(String component, Object screenPoint) {

		double value = Double.NaN;
		// computeStdDev already multiplies by "Std Deviation", so with the defaults the result is
		// 2 × 2 × σ. For prices 1, 2, 3 and a length of 3, that is 2 × 1.633 = 3.266.
		double stdDev = computeStdDev(screenPoint);
		if (Double.isNaN(stdDev)) {
			return value;
		}
		return 2 * stdDev;
	}

	/**
	 * Creates the price sources and the moving average.
	 */
	@Override
	protected void recalculate() {

		SeriesAccessor acc = getPriceSeries();
		// Without a data set nothing is built, so the sources and the average stay null until a
		// later call succeeds.
		if (acc == null) {
			return;
		}
		highSource = new HighPrice();
		lowSource = new LowPrice();
		closeSource = new ClosePrice();
		openSource = new BarFirstValue();
		hlMidSource = new MedianPrice();
		hlcMidSource = new TypicalPrice();
		hlcoMidSource = new OhlcAverage();
		// Every price source is replaced on each recalculation, so values taken from a previous
		// data set are not reused.
		average = new SimpleMovingAverage(priceAccessor, acc);
	}

	public SeriesAccessor getPriceSeries() {
		AbstractChart dataset = getDataSet();
		if (dataset == null) {
			return null;
		}
		return dataset.getStartTime();
	}

	private double getMiddleBand(Object screenPoint) {

		// Unlike BollingerBands, the average is not cached here and is recomputed on every call.
		Integer length = (Integer) getProperty("Length").getValue();
		return average.compute(screenPoint, priceAccessor, length);
	}

	/**
	 * This is the population deviation: squared differences from the mean over Length points,
	 * divided by Length, then square-rooted and scaled. For prices 1, 2, 3 with mean 2, the
	 * squares are 1, 0, 1; 2 / 3 = 0.667, √0.667 = 0.8165, and × 2 gives 1.633.
	 */
	private double computeStdDev(Object screenPoint) {

		Integer length = (Integer) getProperty("Length").getValue();
		Double stdDev = (Double) getProperty("Std Deviation").getValue();
		double mean = getMiddleBand(screenPoint);
		if (Double.isNaN(mean)) {
			return Double.NaN;
		}
		SeriesAccessor acc = getPriceSeries();
		if (acc == null) {
			return Double.NaN;
		}
		ObjectListView history = acc.toScreenPoint(screenPoint, length);
		// With fewer than Length points of history the result is NaN, so the first Length − 1 bars
		// plot nothing.
		if (history.size() < length.intValue()) {
			return Double.NaN;
		}
		double res = 0.0;
		for (int i = 0; i < history.size(); i++) {
			Object point = history.get(i);
			// Null points are skipped but are still counted in the divisor, which stays Length.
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

		// NaN from getValue means nothing is cached yet. If the Price value matches no branch, NaN
		// is stored and the lookup repeats on every call.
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
