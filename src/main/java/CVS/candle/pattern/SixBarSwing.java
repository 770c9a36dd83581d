/*
 * Checks four bars, newest at suffix 0, so low3, high3 and open3 come from the oldest bar. After
 * that bar shows high3 below low3, bars 2 to 0 rise, each with high* (ClosePrice) above low*
 * (BarFirstValue) and each low inside the previous bar's span.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class SixBarSwing extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	private LowPrice opens;
	
	public SixBarSwing(SeriesAccessor seriesAccessor_) {
		super(seriesAccessor_);
		highs = new ClosePrice();
		lows = new BarFirstValue();
		opens = new LowPrice();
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
		double low3 = lows.value(candles.get(0));
		
		double high0 = highs.value(candles.get(3));
		double high1 = highs.value(candles.get(2));
		double high2 = highs.value(candles.get(1));
		double high3 = highs.value(candles.get(0));
		
		double open3 = opens.value(candles.get(0));
		
		// Example: low3 9, high3 8, open3 7; low2 10, high2 12; low1 11, high1 13; low0 12, high0
		// 14 passes, with open3, a LowPrice value, below high2.
		return high3 < low3 &&
				high2 > low2 &&
				high1 > low1 && 
				high0 > low0 && 
				low1 > low2 &&
				low1 < high2 &&
				low0 > low1 &&
				low0 < high1 && 
				open3 < high2 &&
				high2 < high1 &&
				high1 < high0;
	}
}
