/*
 * Checks the last four bars, newest at suffix 0, using ClosePrice (high*) and BarFirstValue (low*)
 * values. The oldest bar supplies only high3, which must be below high2.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class MorningStarPattern extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	
	public MorningStarPattern(SeriesAccessor seriesAccessor_) {
		super(seriesAccessor_);
		highs = new ClosePrice();
		lows = new BarFirstValue();
	}

	@Override
	public int barCount() {
		return 3;
	}

	@Override
	public boolean matches(Object bar_) {
		ObjectListView candles = lastBars(bar_, 4);
		if (candles.size() < 4)
			return false;
		double low0 = lows.value(candles.get(3));
		double low1 = lows.value(candles.get(2));
		double low2 = lows.value(candles.get(1));
		double high0 = highs.value(candles.get(3));
		double high1 = highs.value(candles.get(2));
		double high2 = highs.value(candles.get(1));
		double high3 = highs.value(candles.get(0));
		// Example: high3 9; low2 8, high2 10; low1 11, high1 14; low0 12, high0 9.5 passes, since
		// low0 sits inside bar 1's span and high0 stays under high2.
		return high3 < high2 &&
				high2 > low2 &&
				high1 > low1 &&
				low1 > high2 &&
				low0 > high0 &&
				high1 > low0 &&
				low1 < low0 &&
				high2 > high0;
		}
}
