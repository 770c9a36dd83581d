/*
 * Compares the bar given to matches, whose ClosePrice (high0) and BarFirstValue (low0) values give
 * range, with the bar before it, whose HighPrice (close0) and LowPrice (open0) values must bound
 * them. Until setMaxRange gets a positive value, range <= 0 and range > 0 conflict and nothing
 * matches.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class NarrowRangeBreak extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	private HighPrice closes;
	private LowPrice opens;
	private double tolerance;
	private double maxRange;
	
	public NarrowRangeBreak(SeriesAccessor seriesAccessor_) {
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
		return 1;
	}

	@Override
	public boolean matches(Object bar_) {
		ObjectListView candles = lastBars(bar_, 2);
		if (candles.size() < 2)
			return false;
		// Suffix 0 names both bars here: low0 and high0 come from index 1, the current bar, while
		// close0 and open0 come from index 0, the previous bar.
		double low0 = lows.value(candles.get(1));
		double high0 = highs.value(candles.get(1));
		double close0 = closes.value(candles.get(0));
		double open0 = opens.value(candles.get(0));
		double range = Math.abs(high0 - low0);
		// Either branch requires both values strictly between open0 and close0. Example with
		// tolerance 0.1, maxRange 1: high0 10.5, low0 10 (range 0.5); open0 9.8, close0 11 passes.
		return range <= maxRange &&
				range > tolerance &&
				(high0 > low0 ? 
						high0 < close0 &&
						low0 > open0 :
						low0 < close0 &&
						high0 > open0);
	}

}
