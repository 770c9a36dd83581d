package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.indicators.ValueStore;

/**
 * Represents Stochastic Oscillator %%K indicator<BR>
 * Formula for Fast Oscillator %%K:<BR>
 *     %%K = 100(C - L)/(H - L)<BR>
 *     C = The most recent closing price<BR>
 *     L = The lowest low of the interval (includes current row)<BR>
 *     H = The highest high of the same interval<BR>
 *     %%K = current value of the oscillator (Fast)<BR>
 */
public class StochasticOscillator extends SeriesBase {
	/**
	 * Counter of Stochastic oscillator instances
	 */
	private static int instanceCount = 0;
	/**
	 * Highest value for series
	 */
	private HighestHigh highestHigh;
	/**
	 * Value store which is provide access to values which already calculated by other indicators
	 */
	private ValueStore  valueStore;
	/**
	 * Lowest value for series
	 */
	private LowestLow lowestLow;
	/**
	 * Source of close price
	 */
	private ClosePrice closePrice;
	/**
	 * Unique key for this indicator
	 */
	private String cacheKey;

	/**
	 * Constructor
	 * @param series Series to process
	 * @param valueStore ValueStore used for access to the indicator value
	 */
	public StochasticOscillator(SeriesAccessor series, ValueStore valueStore) {
		super(series);
		this.valueStore = valueStore;
		// Each instance gets its own key, so several oscillators can share one value store without
		// overwriting each other.
		this.cacheKey   = "K" + (++instanceCount);
		this.highestHigh = new HighestHigh(series);
		this.lowestLow  = new LowestLow(series);
		this.closePrice = new ClosePrice();
	}

	/**
	 * Gets Stochastic %%K value
	 * @param point Quote
	 * @param interval Interval to search for extremes
	 * @return Value of Stochastic %%K
	 */
	public double getStochastic(Object point, int interval) {
		// NaN from the store means "not cached". The cache key does not include the interval, so a
		// later call with another interval gets the stored value.
		double value = this.loadCached(point, this.cacheKey);
		if (Double.isNaN(value)) {
			value = this.computeStochastic(point, interval);
			// infinity marks a value that could not be calculated
			if (Double.isNaN(value)) {
				// Negative infinity records "cannot compute" in the store so the value is not
				// recomputed. It is turned back into NaN before returning.
				value = Double.NEGATIVE_INFINITY;
			}
			this.storeCached(point, this.cacheKey, value);
		}
		if (Double.isInfinite(value)) {
			value = Double.NaN;
		}

		return value;
	}

	/**
	 * Calculates Stochastic %%K value
	 * @param point Anchor row
	 * @param interval Interval for calculation returned value. Interval includes anchor row itself
	 * @return Stochastic K value
	 */
	public double computeStochastic(Object point, int interval) {
		double highestHigh = this.highestHigh.getHighest(point, interval);
		double lowestLow   = 0.0;
		double lastPrice   = 0.0;
		// highest high
		if (Double.isNaN(highestHigh)) {
			return Double.NaN;
		}
		// lowest low;
		lowestLow = this.lowestLow.getLowest(point, interval);
		if (Double.isNaN(lowestLow)) {
			return Double.NaN;
		}
		// last price
		lastPrice = this.closePrice.value(point);
		if (Double.isNaN(lastPrice)) {
			return Double.NaN;
		}
		// determine highest - lowest
		if (Double.compare(highestHigh, lowestLow) == 0) {
			return 0.0;
		}
		// For example, a high of 20, low of 10 and close of 15 give 100 * 5 / 10 = 50.
		return 100.0 * (lastPrice - lowestLow) / (highestHigh - lowestLow);
	}

	/**
	 * Gets value of Stochastic indicator from the cache. This key is used as cache key to store
	 * calculated or retrieved value
	 * @param point Quote
	 * @param cacheKey Key of %%K, %%K Slow or %%D
	 * @return Cached value. If there is no value, then returns Double.NaN
	 */
	private double loadCached(Object point, String cacheKey) {
		// Any failure from the store is treated as "not cached".
		try {
			return this.valueStore.getValue(point, cacheKey);
		} catch (Throwable ignored) {
			// ignored
		}
		return Double.NaN;
	}

	/**
	 * Stores value of stochastic oscillator using cache
	 * @param point Point
	 * @param cacheKey key for this indicator
	 * @param value Value to store for this point
	 */
	private void storeCached(Object point, String cacheKey, double value) {
		// Store failures are ignored. The value is simply recomputed on the next call.
		try {
			this.valueStore.setValue(point, cacheKey, value);
		} catch (Throwable ignored) {
			// ignored
		}
	}
}
