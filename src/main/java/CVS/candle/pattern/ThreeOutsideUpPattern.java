package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

/**
 * Three Outside Up: a down bar, an up bar whose body engulfs it, and a third up bar. It mirrors
 * ShootingStar, which ThreeOutsideDown uses.
 */
public class ThreeOutsideUpPattern extends PricePattern {
	private ClosePrice highs;
	private BarFirstValue lows;

	public ThreeOutsideUpPattern(SeriesAccessor seriesAccessor_) {
		super(seriesAccessor_);
		highs = new ClosePrice();
		lows = new BarFirstValue();
	}

	@Override
	public int barCount() {
		return 3;
	}

	@Override
	public boolean matches(Object bar_) {
		ObjectListView candles = lastBars(bar_, 3);
		if (candles.size() < 3)
			return false;
		double low0 = lows.value(candles.get(2));
		double low1 = lows.value(candles.get(1));
		double low2 = lows.value(candles.get(0));
		double high0 = highs.value(candles.get(2));
		double high1 = highs.value(candles.get(1));
		double high2 = highs.value(candles.get(0));
		// Every comparison of ShootingStar reversed: suffix 0 is candles.get(2).
		return high2 < low2 &&
				high1 > low1 &&
				high0 > low0 &&
				low2 < high1 &&
				high2 > low1;
	}
}
