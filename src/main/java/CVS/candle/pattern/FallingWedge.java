/*
 * Checks four bars, but unlike BearishEngulfing each suffix equals the list index, so suffix 0 is
 * the oldest bar and suffix 3 the bar given to matches. Bars 1 to 3 each need their ClosePrice
 * value (high*) below their BarFirstValue value (low*), with both values stepping down bar by bar.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class FallingWedge extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;
	private HighPrice closes;
	
	public FallingWedge(SeriesAccessor seriesAccessor_) {
		super(seriesAccessor_);
		highs = new ClosePrice();
		lows = new BarFirstValue();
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
		
		double low3 = lows.value(candles.get(3));
		double low2 = lows.value(candles.get(2));
		double low1 = lows.value(candles.get(1));
		double low0 = lows.value(candles.get(0));
		double high3 = highs.value(candles.get(3));
		double high2 = highs.value(candles.get(2));
		double high1 = highs.value(candles.get(1));
		double high0 = highs.value(candles.get(0));
		double close0 = closes.value(candles.get(0));
		
		// Example: low0 20, high0 22, close0 23; low1 19, high1 17; low2 18, high2 16; low3 17,
		// high3 15 passes, with close0, a HighPrice value, above high1.
		return high0 > low0 &&
				high1 < low1 &&
				high2 < low2 && 
				high3 < low3 && 
				low2 < low1 &&
				low2 > high1 &&
				low3 < low2 &&
				low3 > high2 &&
				close0 > high1 &&
				high1 > high2 &&
				high2 > high3;
	}

}
