/*
 * Computes Bollinger Bands over a user-chosen price: a middle band from a SimpleMovingAverage,
 * with upper and lower bands offset by a scaled standard deviation. recalculate must run before
 * any value is asked for, because it creates the price sources and the average.
 * computeComponentValue gets the middle band and the offset, both cached per screen point under
 * "Middle" and "Shift". It then adds or subtracts the offset. Prices are cached under "V", and
 * BollingerPriceAccessor feeds them back into the average through getPrice.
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

public class BollingerBands extends AbstractIndicator {

	private ClosePrice closeSource;
	private LowPrice lowSource;
	private HighPrice highSource;
	private BarFirstValue openSource;
	private MedianPrice hlMidSource;
	private TypicalPrice hlcMidSource;
	private OhlcAverage hlcoMidSource;
	private SimpleMovingAverage average;
	/**
	 * The accessor holds this instance, so the average it drives calls back into getPrice.
	 */
	private BollingerPriceAccessor priceAccessor = new BollingerPriceAccessor(this);

	/**
	 * Constructor of BollingerBands.
	 */
	public BollingerBands() {

		super();
		// The middle band is hidden here but is still computed, because both outer bands are built
		// from it.
		setShowAll(true);
		setCategory(IndicatorGroup.CHANNELS);
		setType("BB");
		setDescription("Bollinger Bands");
		addComponent("Upper Band", "Lines");
		addComponent("Middle Band", "Lines");
		addComponent("Lower Band", "Lines");
		PropertyFactory factory = PropertyFactory.getInstance();
		Vector<Object> choicesVector = new Vector<Object>(7);
		choicesVector.addElement("Close");
		choicesVector.addElement("Open");
		choicesVector.addElement("High");
		choicesVector.addElement("Low");
		choicesVector.addElement("HL MidPoint");
		choicesVector.addElement("HLC MidPoint");
		choicesVector.addElement("HLCO MidPoint");
		// Создаем список доступных параметров.
		addProperty(factory.stringProperty("Price", "Close", choicesVector.elements()));
		addProperty(factory.doubleProperty("Std Deviation", 2.0, 0.0, 10000.0));
		addProperty(factory.intProperty("Length", 18, 1, 10000));
		addNamePart("Price");
		addNamePart("Std Deviation");
		addNamePart("Length");
		// Отображение компонентов линий
		setComponentProperty("Upper Band", "Line Color", Color.WHITE);
		setComponentProperty("Upper Band", "Line Width", 1);
		setComponentProperty("Upper Band", "Line Style", "Continuous");
		setComponentProperty("Lower Band", "Line Color", Color.WHITE);
		setComponentProperty("Lower Band", "Line Width", 1);
		setComponentProperty("Lower Band", "Line Style", "Continuous");
		// Each call gives an Upper Band line attribute together with the same Lower Band
		// attribute, so the two outer lines are configured as a pair.
		addExtraParam("Upper Band", "Line Color", "Lower Band", "Line Color");
		addExtraParam("Upper Band", "Line Width", "Lower Band", "Line Width");
		addExtraParam("Upper Band", "Line Style", "Lower Band", "Line Style");
		setVisible("Middle Band", false);
	}

	/**
	 * Creates the price sources and the moving average.
	 */
	@Override
	protected void recalculate() {

		// Without a data set the sources and the average stay null, and a later getPrice or
		// getMiddleBand call would meet null fields.
		SeriesAccessor acc = getPriceSeries();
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
		average = new SimpleMovingAverage(priceAccessor, acc);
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
		// The middle band is obtained first. computeStdDev also reads it, and the cache under
		// "Middle" spares the second average computation.
		double middleBand = getMiddleBand(screenPoint);
		if (Double.isNaN(middleBand)) {
			return value;
		}
		double shiftValue = getBandOffset(screenPoint); // std dev
		if (Double.isNaN(shiftValue)) {
			return value;
		}
		// For a middle band of 2 and a shift of 1.633, the upper band is 3.633 and the lower band
		// is 0.367. A component name other than the three bands yields NaN.
		if (component.equals("Upper Band")) {
			value = middleBand + shiftValue;
		} else if (component.equals("Middle Band")) {
			value = middleBand;
		} else if (component.equals("Lower Band")) {
			value = middleBand - shiftValue;
		}
		return value;
	}

	private double getMiddleBand(Object screenPoint) {

		double value = getValue(screenPoint, "Middle");
		// NaN is used as the marker for "not cached". A NaN result is stored too, so it is
		// recomputed on the next call.
		if (Double.isNaN(value)) {
			Integer length = (Integer) getProperty("Length").getValue();
			value = average.compute(screenPoint, priceAccessor, length);
			putValue(screenPoint, "Middle", value);
		}
		return value;
	}

	private double getBandOffset(Object screenPoint) {

		double value = getValue(screenPoint, "Shift");
		if (Double.isNaN(value)) {
			// The cached shift already includes the "Std Deviation" multiplier. Changing that
			// property needs the cache cleared before new bands appear.
			value = computeStdDev(screenPoint);
			putValue(screenPoint, "Shift", value);
		}
		return value;
	}

	/**
	 * This is a population deviation over the last Length points, divided by Length even when null
	 * points are skipped. For prices 1, 2, 3 and mean 2: (1 + 0 + 1) / 3 = 0.667, its root is
	 * 0.8165, and × 2 gives 1.633.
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
		// Too little history gives NaN, so no band is drawn until Length points exist.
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

		// Each point's price is computed once per selected type and then read back from the "V"
		// cache. The cached value is not keyed by the Price choice.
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
