/*
 * Checks four bars where each suffix equals the list index, so suffix 3 is the bar given to
 * matches and 0 the oldest, using ClosePrice (high*) and BarFirstValue (low*) values. With
 * tolerance left at 0, bars 2 and 3 must match exactly, and the gap above bar 1 need only be
 * positive.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class FlatBaseBreak extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	private double tolerance;
	
	public FlatBaseBreak(SeriesAccessor seriesAccessor_) {
		super(seriesAccessor_);
		highs = new ClosePrice();
		lows = new BarFirstValue();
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
		
		// Example with tolerance 0.5: high0 4; low1 3, high1 5; low2 7, high2 9; low3 7.3, high3
		// 9.4 passes. The gap of 2 exceeds 0.5, and bars 2 and 3 differ by only 0.3 and 0.4.
		return high0 < high1 &&
				high1 > low1 &&
				high2 > low2 &&
				high1 < low2 &&
				low2 - high1 > tolerance &&
				high3 > low3 &&
				Math.abs(low2 - low3) <= tolerance &&
				Math.abs(high2 - high3) <= tolerance &&
				high1 < low3;
		}

}
