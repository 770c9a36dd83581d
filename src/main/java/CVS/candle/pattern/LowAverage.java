package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.indicators2.SimpleMovingAverage;

/**
 * Represents average of low price for specified count of quotes
 */
public class LowAverage extends SeriesBase {
	/**
	 * Provides Low price
	 */
	private LowPrice lowPrice;
	/**
	 * Simple Moving Average logic
	 */
	private SimpleMovingAverage average;
	/**
	 * Value provider which proxy {@link #lowPrice} source
	 */
	private LowValueAdapter lowAdapter;

	/**
	 * Constructor
	 * @param series Series to process
	 */
	public LowAverage(SeriesAccessor series) {
		super(series);
		// The adapter routes the moving average's reads back to getLowValue. It must exist before
		// the average is built.
		this.lowAdapter = new LowValueAdapter(this);
		this.lowPrice = new LowPrice();
		this.average = new SimpleMovingAverage(this.lowAdapter, series);
	}

	/**
	 * Retrives Low average value for specified quote
	 * @param point Quote
	 * @param count Count of Low prices
	 * @return Average of Low prices
	 */
	public double getAverage(Object point, int count) {
		// NaN from the average, e.g. too few points, is passed through.
		double average = this.average.compute(point, this.lowAdapter, count);
		if (Double.isNaN(average)) {
			return Double.NaN;
		}
		return average;
	}

	/**
	 * Gets Low price value
	 * @param item Quote
	 * @return Low price
	 */
	final double getLowValue(Object item) {
		// A NaN low is returned as NaN. The average decides how to handle it.
		double low = this.lowPrice.value(item);
		if (Double.isNaN(low)) {
			return Double.NaN;
		}
		return low;
	}
}
