/*
 * Compares the bar given to matches with the two before it, newest at suffix 0, through ClosePrice
 * (high*), BarFirstValue (low*) and HighPrice (close*) values. Unlike EveningStarPattern, high0
 * must reach at least the midpoint of low1 and high1.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ThreeBarReversal extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	private HighPrice closes;
	
	public ThreeBarReversal(SeriesAccessor seriesAccessor_) {
		super(seriesAccessor_);
		highs = new ClosePrice();
		lows = new BarFirstValue();
		closes = new HighPrice();
	}

	@Override
	public int barCount() {
		return 2;
	}

	@Override
	public boolean matches(Object bar_) {
		ObjectListView candles = lastBars(bar_, 3);
		if (candles.size() < 3)
			return false;
		double low0 = lows.value(candles.get(2));
		double low1 = lows.value(candles.get(1));
		double high0 = highs.value(candles.get(2));
		double high1 = highs.value(candles.get(1));
		double high2 = highs.value(candles.get(0));
		double close1 = closes.value(candles.get(1));
		// Example: high2 9; low1 10, high1 14, close1 15; low0 16, high0 13 passes, since 13 is at
		// least the midpoint 12 and below high1.
		return high2 < high1 &&
				high1 > low1 &&
				low0 > high0 &&
				low0 > close1 &&
				high1 > high0 &&
				high0 >= high1 - (high1 - low1) / 2;
		}
}
