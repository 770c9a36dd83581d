package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.indicators2.SimpleMovingAverage;

/**
 * Represents average of high price for specified count of quotes
 */
public class HighAverage extends SeriesBase {
	/**
	 * Provides High price
	 */
	private HighPrice highPrice;
	/**
	 * Simple Moving Average logic
	 */
	private SimpleMovingAverage average;
	/**
	 * Value provider which proxy {@link #highPrice} source
	 */
	private HighValueAdapter highAdapter;

	/**
	 * Constructor
	 * @param series Series to process
	 */
	public HighAverage(SeriesAccessor series) {
		super(series);
		// The adapter routes the moving average's reads back to getHighValue. It must exist before
		// the average is built.
		this.highAdapter = new HighValueAdapter(this);
		this.highPrice = new HighPrice();
		this.average = new SimpleMovingAverage(this.highAdapter, series);
	}

	/**
	 * Retrives high average value for specified quote
	 * @param point Quote
	 * @param count Count of high prices
	 * @return Average of high prices
	 */
	public double getAverage(Object point, int count) {
		// NaN from the average, e.g. too few points, is passed through.
		double average = this.average.compute(point, this.highAdapter, count);
		if (Double.isNaN(average)) {
			return Double.NaN;
		}
		return average;
	}

	/**
	 * Gets high price value
	 * @param item Quote
	 * @return High price
	 */
	final double getHighValue(Object item) {
		// A NaN high is returned as NaN. The average decides how to handle it.
		double high = this.highPrice.value(item);
		if (Double.isNaN(high)) {
			return Double.NaN;
		}
		return high;
	}
}
