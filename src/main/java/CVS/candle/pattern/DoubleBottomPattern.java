/*
 * Checks the last four bars, newest at suffix 0, using ClosePrice (high*), BarFirstValue (low*)
 * and LowPrice (open*) values. Bars 2 and 0 must share the same high value, and each must equal
 * its own open value.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class DoubleBottomPattern extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	private LowPrice opens;

	public DoubleBottomPattern(SeriesAccessor seriesAccessor_) {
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
		double high0 = highs.value(candles.get(3));
		double high1 = highs.value(candles.get(2));
		double high2 = highs.value(candles.get(1));
		double high3 = highs.value(candles.get(0));
		double open0 = opens.value(candles.get(3));
		double open2 = opens.value(candles.get(1));
		// The Double.compare tests demand exact equality, with no tolerance. Example: high3 12;
		// low2 11, high2 8, open2 8; low1 9, high1 13; low0 14, high0 8, open0 8 passes.
		return high3 > high2 &&
				low2 > high2 &&
				Double.compare(high2, open2) == 0 &&
				high1 > low1 &&
				low1 > high2 &&
				low1 < low2 &&
				high1 > low2 &&
				low0 > high0 &&
				Double.compare(high0, open0) == 0 &&
				low0 > high1 &&
				Double.compare(high0, high2) == 0;
	}

}
