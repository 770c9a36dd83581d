/*
 * Tests a four-bar window where a small-bodied bar 2 sits entirely above both neighbours, with a
 * gap on each side. A threshold limits its body and sets its minimum range.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ThresholdWavePattern extends PricePattern {

	private ClosePrice closePrice;
	private BarFirstValue barFirstValue;
	private LowPrice lowPrice;
	private HighPrice highPrice;
	/**
	 * With the default 0, bar 2's first value and close must be exactly equal.
	 */
	private double threshold;

	public ThresholdWavePattern(SeriesAccessor series) {
		super(series);

		closePrice = new ClosePrice();
		barFirstValue = new BarFirstValue();
		lowPrice = new LowPrice();
		highPrice = new HighPrice();
		threshold = 0.0;

	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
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
		double h1 = highPrice.value(set.get(1));

		// assigning values to low
		double l2 = lowPrice.value(set.get(2));

		// checking to find pattern
		return c0 < c1 && c1 > o1 && h1 < l2 && Math.abs(o2 - c2) <= threshold && (h2 - l2) > threshold
				&& c3 < o3 && h3 < l2;

	}

}
