/*
 * Checks five bars where each suffix equals the list index, so suffix 4 is the bar given to
 * matches and 0 the oldest. Every bar needs its ClosePrice value (high*) below its BarFirstValue
 * value (low*). Bars 1, 2 and 4 must also have low equal to their HighPrice value (close*) and
 * high equal to their LowPrice value (open*), compared exactly with Double.compare. Bar 0
 * contributes only its high and low.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class FiveBarPattern extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	private HighPrice closes;
	private LowPrice opens;
	
	public FiveBarPattern(SeriesAccessor seriesAccessor_) {
		super(seriesAccessor_);
		highs = new ClosePrice();
		lows = new BarFirstValue();
		closes = new HighPrice();
		opens = new LowPrice();
	}

	@Override
	public int barCount() {
		return 4;
	}

	@Override
	public boolean matches(Object candle_) {
		ObjectListView candles = lastBars(candle_, 5);
		if (candles.size() < 5)
			return false;
		
		double low4 = lows.value(candles.get(4));
		double low3 = lows.value(candles.get(3));
		double low2 = lows.value(candles.get(2));
		double low1 = lows.value(candles.get(1));
		double low0 = lows.value(candles.get(0));
		double high4 = highs.value(candles.get(4));
		double high3 = highs.value(candles.get(3));
		double high2 = highs.value(candles.get(2));
		double high1 = highs.value(candles.get(1));
		double high0 = highs.value(candles.get(0));
		double close4 = closes.value(candles.get(4));
		double close3 = closes.value(candles.get(3));
		double close2 = closes.value(candles.get(2));
		double close1 = closes.value(candles.get(1));
		double open4 = opens.value(candles.get(4));
		double open3 = opens.value(candles.get(3));
		double open2 = opens.value(candles.get(2));
		double open1 = opens.value(candles.get(1));
		
		// Bar 3 must have high3 equal to open3, low3 below high2, and close3 strictly between
		// high2 and low2. Bar 4 then reaches past bar 3 on both sides. Example: high2 = open2 10,
		// low2 = close2 14; high3 = open3 8, low3 9, close3 12; high4 = open4 7, low4 = close4 13
		// passes.
		return high0 < low0 &&
				high1 < low1 &&
				Double.compare(low1, close1) == 0 &&
				Double.compare(high1, open1) == 0 &&
				high2 < low2 &&
				Double.compare(low2, close2) == 0 &&
				Double.compare(high2, open2) == 0 &&
				high3 < low3 &&
				low3 < high2 &&
				close3 < low2 &&
				close3 > high2 &&
				Double.compare(high3, open3) == 0 &&
				high4 < low4 &&
				Double.compare(low4, close4) == 0 &&
				Double.compare(high4, open4) == 0 &&
				close4 > close3 &&
				open4 < open3;
	}
}
