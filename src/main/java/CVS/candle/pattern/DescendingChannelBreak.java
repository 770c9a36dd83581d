/*
 * Over the last four bars, newest at suffix 0, checks that the gap of low* (BarFirstValue) minus
 * high* (ClosePrice) shrinks from bar 2 to bar 1 to bar 0 as the bars move lower. From the oldest
 * bar only high3 is read, and it only has to exceed high2.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class DescendingChannelBreak extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	
	public DescendingChannelBreak(SeriesAccessor seriesAccessor_) {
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
		// Example: high3 20; low2 18, high2 14; low1 16, high1 13; low0 12, high0 11 gives gaps 4,
		// 3 and 1. The Double.compare term also accepts low0 exactly equal to high0.
		return high3 > high2 &&
				low2 > high2 &&
				low1 > high1 &&
				low1 < low2 &&
				low1 > high2 &&
				high1 < high2 &&
				low2 - high2 > low1 - high1 &&
				(low0 > high0 || Double.compare(low0, high0) == 0) &&
				low0 < high1 &&
				low1 - high1 > low0 - high0;
	}

}
