/*
 * Tests only the bar given to matches and skips lastBars, so it can match at the series start too.
 * Its ClosePrice and BarFirstValue values must lie within threshold of each other, while its
 * HighPrice and LowPrice values differ by more than threshold.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;

public class SpreadBreakout extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	private HighPrice closes;
	private LowPrice opens;
	private double threshold;
	
	public SpreadBreakout(SeriesAccessor seriesAccessor_) {
		super(seriesAccessor_);
		highs = new ClosePrice();
		lows = new BarFirstValue();
		closes = new HighPrice();
		opens = new LowPrice();
		threshold = 0;
	}
	
	public void setThreshold(double threshold_) {
		threshold = threshold_;
	}

	@Override
	public int barCount() {
		return 1;
	}

	@Override
	public boolean matches(Object candle_) {
		double close0 = closes.value(candle_);
		double open0 = opens.value(candle_);
		double low0 = lows.value(candle_);
		double high0 = highs.value(candle_);
		
		// With threshold 0, the first pair must be exactly equal. Example with threshold 0.5:
		// high0 10.2, low0 10, close0 11, open0 9 passes, with gaps of 0.2 and 2.
		return Math.abs(high0 - low0) <= threshold &&
				Math.abs(close0 - open0) > threshold;
	}
}
