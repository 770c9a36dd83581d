/*
 * Checks the last three bars, newest at suffix 0, using their ClosePrice (high*) and BarFirstValue
 * (low*) values, and returns false when fewer exist.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class DojiReversal extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	
	public DojiReversal(SeriesAccessor seriesAccessor_) {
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
		ObjectListView candles = lastBars(bar_, 3);
		if (candles.size() < 3)
			return false;
		double low0 = lows.value(candles.get(2));
		double low1 = lows.value(candles.get(1));
		double low2 = lows.value(candles.get(0));
		double high0 = highs.value(candles.get(2));
		double high1 = highs.value(candles.get(1));
		double high2 = highs.value(candles.get(0));
		// The max/min test puts the oldest bar's whole span below the middle bar's span. low0 must
		// then lie between high1 and low1, and high0 between low2 and high2. Example: low2 10,
		// high2 12; low1 16, high1 14; low0 15, high0 11.
		return high2 >= low2 &&
				high1 < low1 &&
				high0 < low0 &&
				Math.max(low2, high2) < Math.min(low1, high1) &&
				low0 < low1 &&
				low0 > high1 &&
				high0 > low2 &&
				high0 < high2;
	}
}
