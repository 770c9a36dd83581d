/*
 * Compares the bar given to matches with the two before it, newest at suffix 0, through ClosePrice
 * (high*), BarFirstValue (low*) and HighPrice (close*) values. The oldest bar contributes only
 * high2.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class EveningStarPattern extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	private HighPrice closes;
	
	public EveningStarPattern(SeriesAccessor seriesAccessor_) {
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
		double low1 = lows.value(candles.get(1));
		double high1 = highs.value(candles.get(1));
		
		double low0 = lows.value(candles.get(2));
		double high0 = highs.value(candles.get(2));
		double high2 = highs.value(candles.get(0));
		double close1 = closes.value(candles.get(1));
		// The last test needs high0 below the midpoint of low1 and high1. Example: high2 9; low1
		// 10, high1 14, close1 15; low0 16, high0 11 passes, since the midpoint 12 exceeds 11.
		return high2 < high1 &&
				high1 > low1 &&
				low0 > high0 &&
				close1 < low0 &&
				low1 < high0 &&
				high1 - (high1 - low1) / 2 > high0;
	}
}
