/*
 * Checks four bars where each suffix equals the list index, so suffix 3 is the bar given to
 * matches and 0 the oldest. Bars 0 to 2 rise, each with high* (ClosePrice) above low*
 * (BarFirstValue) and each low inside the previous bar's span, and bar 3 reverses.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class HeadAndShoulders extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	
	public HeadAndShoulders(SeriesAccessor seriesAccessor_) {
		super(seriesAccessor_);
		highs = new ClosePrice();
		lows = new BarFirstValue();
	}

	@Override
	public int barCount() {
		return 4;
	}

	@Override
	public boolean matches(Object bar_) {
		ObjectListView candles = lastBars(bar_, 4);
		if (candles.size() < 4)
			return false;
		
		double low3 = lows.value(candles.get(3));
		double low2 = lows.value(candles.get(2));
		double low1 = lows.value(candles.get(1));
		double low0 = lows.value(candles.get(0));
		double high3 = highs.value(candles.get(3));
		double high2 = highs.value(candles.get(2));
		double high1 = highs.value(candles.get(1));
		double high0 = highs.value(candles.get(0));
		
		// Bar 3 must have high3 below low0 and low3 above high2. Example: low0 10, high0 12; low1
		// 11, high1 13; low2 12, high2 14; low3 15, high3 9 passes.
		return high0 > low0 &&
				high1 > low1 &&
				high2 > low2 &&
				high3 < low3 &&
				low1 > low0 && 
				low1 < high0 &&
				low2 > low1 &&
				low2 < high1 &&
				high0 < high1 &&
				high1 < high2 &&
				high2 < low3 &&
				high3 < low0;
	}
}
