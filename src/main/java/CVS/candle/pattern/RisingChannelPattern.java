/*
 * Checks the last four bars, newest at suffix 0, using ClosePrice (high*), BarFirstValue (low*),
 * LowPrice (open*) and HighPrice (close*) values. Bars 2, 1 and 0 must each have low above high
 * and low exactly equal to close, and bar 0 must also have high exactly equal to open. From the
 * oldest bar only high3 is read.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class RisingChannelPattern extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	private LowPrice opens;
	private HighPrice closes;
	
	public RisingChannelPattern(SeriesAccessor seriesAccessor_) {
		super(seriesAccessor_);
		highs = new ClosePrice();
		lows = new BarFirstValue();
		opens = new LowPrice();
		closes = new HighPrice();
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
		double open0 = opens.value(candles.get(3));
		double open1 = opens.value(candles.get(2));
		double open2 = opens.value(candles.get(1));
		double close0 = closes.value(candles.get(3));
		double close1 = closes.value(candles.get(2));
		double close2 = closes.value(candles.get(1));
		// Lows step down while opens climb, with open1 staying under high0. Example: high3 6; low2
		// = close2 10, high2 5, open2 3; low1 = close1 9, high1 7, open1 4; low0 = close0 8, high0
		// = open0 6 passes.
		return high3 > high2 &&
				low2 > high2 &&
				Double.compare(low2, close2) == 0 &&
				low1 > high1 &&
				Double.compare(low1, close1) == 0 &&
				low2 > low1 &&
				open2 < open1 &&
				low0 > high0 &&
				low1 > low0 &&
				open1 < high0 &&
				Double.compare(high0, open0) == 0 &&
				Double.compare(low0, close0) == 0;
		}

}
