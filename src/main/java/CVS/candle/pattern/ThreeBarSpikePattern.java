package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ThreeBarSpikePattern extends PricePattern {

	private ClosePrice highExtractor;
	private BarFirstValue lowExtractor;
	private LowPrice openExtractor;

	public ThreeBarSpikePattern(SeriesAccessor chownerFormula) {
		super(chownerFormula);
		highExtractor = new ClosePrice();
		lowExtractor = new BarFirstValue();
		openExtractor = new LowPrice();
	}

	@Override
	public int barCount() {
		return 2;
	}

	@Override
	public boolean matches(Object datum) {
		ObjectListView views = lastBars(datum, 3);
		if (views.size() < 3) {
			return false;
		}
		// low* come from BarFirstValue, high* from ClosePrice and open1 from LowPrice. Three bars
		// are read.
		double low2 = lowExtractor.value(views.get(2));
		double low1 = lowExtractor.value(views.get(1));
		double high2 = highExtractor.value(views.get(2));
		double high1 = highExtractor.value(views.get(1));
		double high0 = highExtractor.value(views.get(0));
		double open1 = openExtractor.value(views.get(1));

		// Example: bar[1] opening at 10 and closing at 6 has its midpoint at 10 - 4/2 = 8, so
		// bar[2] must close above 6 and at most at 8.
		if (high0 > high1 && // bar[0] closes above bar[1]
				low1 > high1 && // bar[1] is bearish
				high2 > low2 && // bar[2] bullish bar
				open1 > low2 && // bar[1]'s low is above bar[2]'s open
				high2 > high1 && // bar[2] closes above bar[1]
				high2 <= (low1 - ((low1 - high1) / 2))) { // bar[2] closes at or below the middle of bar[1]'s body

			return true;
		} else {
			return false;
		}
	}

}
