package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.indicators2.HighestIndicator;

/**
 * Returns Highest [High Field Source] for specified interval
 */
public class HighestHigh extends SeriesBase {
	/**
	 * Finds max values of series for the interval
	 */
	private HighestIndicator highest;

	/**
	 * Constructor
	 * @param series Series for series
	 */
	public HighestHigh(SeriesAccessor series) {
		super(series);
		// Searches highs only, over an interval that includes the anchor point.
		this.highest = new HighestIndicator(new HighPrice(), series);
	}

	/**
	 * Determines highest high for the specified interval
	 * @param point Quote
	 * @param interval Interval
	 * @return Value
	 */
	public double getHighest(Object point, int interval) {
		return this.highest.compute(point, interval);
	}
}
