/*
 * Checks four bars where each suffix equals the list index, so suffix 3 is the bar given to
 * matches and 0 the oldest, using ClosePrice (high*), BarFirstValue (low*), HighPrice (close*) and
 * LowPrice (open*) values. From bar 0 only its high value is read, and bar 3 is tested against bar
 * 2 alone.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class GapPattern extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	private HighPrice closes;
	private LowPrice opens;
	private double tolerance;
	
	public GapPattern(SeriesAccessor seriesAccessor_) {
		super(seriesAccessor_);
		highs = new ClosePrice();
		lows = new BarFirstValue();
		closes = new HighPrice();
		opens = new LowPrice();
		tolerance = 0;
	}
	
	public void setTolerance(double tolerance_) {
		tolerance = tolerance_;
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
		double low3 = lows.value(candles.get(3));
		double low2 = lows.value(candles.get(2));
		double low1 = lows.value(candles.get(1));
		double high3 = highs.value(candles.get(3));
		double high2 = highs.value(candles.get(2));
		double high1 = highs.value(candles.get(1));
		double high0 = highs.value(candles.get(0));
		double close2 = closes.value(candles.get(2));
		double open2 = opens.value(candles.get(2));
		double open1 = opens.value(candles.get(1));
		
		// With tolerance 0, close2 must lie strictly below low2. Example with tolerance 1: high0
		// 6; low1 10, high1 4, open1 3; low2 9, high2 5, close2 9.5, open2 2; low3 4, high3 4.5
		// passes.
		return high0 > high1 && 
				low1 > high1 &&
				low2 > high2 &&
				low1 > low2 &&
				high2 > high1 &&
				close2 - low2 < tolerance &&
				open1 > open2 &&
				high3 > low3 && 
				high2 > high3;
	}
}
