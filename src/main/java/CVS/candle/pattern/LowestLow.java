package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.indicators2.LowestIndicator;

/**
 * Returns Lowest [Low Field Source] for specified interval
 */
public class LowestLow extends SeriesBase {
	/**
	 * Finds min values of series for the interval
	 */
	private LowestIndicator lowest;

	/**
	 * Constructor
	 * @param series Series for series
	 */
	public LowestLow(SeriesAccessor series) {
		super(series);
		// Searches lows only, over an interval that includes the anchor point.
		this.lowest = new LowestIndicator(new LowPrice(), series);
	}

	/**
	 * Determines lowest value for the specified interval
	 * @param point Quote
	 * @param interval Interval
	 * @return Value
	 */
	public double getLowest(Object point, int interval) {
		return this.lowest.compute(point, interval);
	}
}
