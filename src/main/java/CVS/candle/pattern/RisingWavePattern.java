/*
 * Tests a four-bar window for three rising bars, each opening and closing higher than the one
 * before and each with a smaller body. Bar 0 must close below bar 1.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class RisingWavePattern extends PricePattern {

	private ClosePrice closePrice;
	private BarFirstValue barFirstValue;
	private HighPrice highPrice;

	public RisingWavePattern(SeriesAccessor series) {
		super(series);

		closePrice = new ClosePrice();
		barFirstValue = new BarFirstValue();
		highPrice = new HighPrice();

	}

	@Override
	public int barCount() {
		return 3;
	}

	@Override
	public boolean matches(Object object) {
		ObjectListView set = series.toScreenPoint(object, 4);

		if (set.size() < 4)
			return false;

		// assigning values to the first
		double o3 = barFirstValue.value(set.get(3));
		double o2 = barFirstValue.value(set.get(2));
		double o1 = barFirstValue.value(set.get(1));

		// assigning values to close
		double c3 = closePrice.value(set.get(3));
		double c2 = closePrice.value(set.get(2));
		double c1 = closePrice.value(set.get(1));
		double c0 = closePrice.value(set.get(0));

		// assigning values to high
		double h3 = highPrice.value(set.get(3));
		double h2 = highPrice.value(set.get(2));

		// checking to find pattern
		return c0 < c1 && c1 > o1 && c1 < c2 && c2 > o2 && c2 < c3 && c3 > o3 && c1 > o2 && o1 < o2 && c2 > o3
				&& o2 < o3 && (c1 - o1) > (c2 - o2) && (c2 - o2) > (c3 - o3) && h2 > c2 && h3 > c3;

	}

}
