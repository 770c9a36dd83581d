/*
 * Checks four bars where each suffix equals the list index, so suffix 3 is the bar given to
 * matches and 0 the oldest, using ClosePrice (high*), BarFirstValue (low*), HighPrice (close*) and
 * LowPrice (open*) values. Bars 1 to 3 each need high and low within tolerance of each other and
 * close above open by more than tolerance. Bar 0 supplies only high0, which must exceed high1.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ParallelRange extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	private HighPrice closes;
	private LowPrice opens;
	private double tolerance;
	
	public ParallelRange(SeriesAccessor seriesAccessor_) {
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
		double close3 = closes.value(candles.get(3));
		double close2 = closes.value(candles.get(2));
		double close1 = closes.value(candles.get(1));
		double open3 = opens.value(candles.get(3));
		double open2 = opens.value(candles.get(2));
		double open1 = opens.value(candles.get(1));
		
		// With tolerance 0, each pair must be exactly equal. Both ternary branches demand the same
		// thing: the lower value of bar 1 and of bar 3 must exceed the larger of high2 and low2.
		// Example with tolerance 0.5: low2 10, high2 10.2; low1 10.5, high1 10.8; low3 11, high3
		// 10.7, all above 10.2.
		return high0 > high1 && 
				Math.abs(high1 - low1) <= tolerance &&
				close1 - open1 > tolerance &&
				Math.abs(high2 - low2) <= tolerance &&
				close2 - open2 > tolerance &&
				Math.abs(high3 - low3) <= tolerance &&
				close3 - open3 > tolerance &&
				(high2 > low2 ?
						((high1 > low1 ? low1 > high2 : high1 > high2) && (high3 > low3 ? low3 > high2 : high3 > high2)) :
						((high1 > low1 ? low1 > low2 : high1 > low2) && (high3 > low3 ? low3 > low2 : high3 > low2)));
	}
}
