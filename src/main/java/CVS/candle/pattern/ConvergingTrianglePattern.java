/*
 * Tests the bar given to matches against the two before it, newest at suffix 0, using ClosePrice
 * (high*), BarFirstValue (low*), HighPrice (close*) and LowPrice (open*) values. With both limits
 * at their initial 0, range <= 0 and range > 0 conflict, so nothing matches until setMaxRange gets
 * a positive value.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ConvergingTrianglePattern extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	private HighPrice closes;
	private LowPrice opens;
	private double tolerance;
	private double maxRange;
	
	public ConvergingTrianglePattern(SeriesAccessor seriesAccessor_) {
		super(seriesAccessor_);		
		highs = new ClosePrice();
		lows = new BarFirstValue();
		closes = new HighPrice();
		opens = new LowPrice();
		tolerance = 0;
		maxRange = 0;
	}
	
	public void setTolerance(double tolerance_) {
		tolerance = tolerance_;
	}
	
	public void setMaxRange(double maxRange_) {
		maxRange = maxRange_;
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
		double close0 = closes.value(candles.get(2));
		double open0 = opens.value(candles.get(2));
		// range ignores the newest bar's direction; the ternary below then picks its branch by
		// that direction.
		double range = Math.abs(high0 - low0);
		// Example with tolerance 0.2, maxRange 2: low0 10, high0 11 (range 1); low1 7, high1 9.5,
		// high2 8; close0 13, open0 9.9 passes the first branch, since close0 exceeds high0 by 2
		// and open0 trails low0 by 0.1.
		return high2 < high1 &&
				high1 > low1 &&
				high1 - low1 > range &&
				range > tolerance &&
				range <= maxRange &&
				(high0 > low0 ? 
						high1 < low0 &&
						close0 - high0 >= 2 * range &&
						low0 - open0 < tolerance :
						high1 < high0 &&
						close0 - low0 >= 2 * range &&
						high0 - open0 < tolerance);
	}

}
