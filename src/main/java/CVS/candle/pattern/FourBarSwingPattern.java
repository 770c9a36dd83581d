/*
 * Matches four views from lastBars using BarFirstValue and ClosePrice only. Views 0 to 2 each
 * close below their first value, views 1 and 2 each start inside the previous view's range, and
 * closes step down from view 0 to view 2.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class FourBarSwingPattern extends PricePattern {

	private ClosePrice highExtractor;
	private BarFirstValue lowExtractor;

	public FourBarSwingPattern(SeriesAccessor chownerFormula) {
		super(chownerFormula);
		lowExtractor = new BarFirstValue();
		highExtractor = new ClosePrice();
	}

	@Override
	public int barCount() {
		return 4;
	}

	@Override
	public boolean matches(Object datum) {
		ObjectListView views = lastBars(datum, 4);
		if (views.size() < 4) {
			return false;
		}
		double low3 = lowExtractor.value(views.get(3));
		double low2 = lowExtractor.value(views.get(2));
		double low1 = lowExtractor.value(views.get(1));
		double low0 = lowExtractor.value(views.get(0));
		double high3 = highExtractor.value(views.get(3));
		double high2 = highExtractor.value(views.get(2));
		double high1 = highExtractor.value(views.get(1));
		double high0 = highExtractor.value(views.get(0));
		// Example that passes: views 0 to 2 run 20 to 16, 18 to 14 and 16 to 12, and view 3 runs
		// 11 to 21. View 3 must start below view 2's close and end above view 0's first value.
		if (high0 < low0 && high1 < low1 && high2 < low2 && high3 > low3
				&& // bars 0-2 bearish, bar[3] bullish
				low1 < low0 && low1 > high0 && // bar[1] opens inside bar[0]'s body
				low2 < low1 && low2 > high1 && // bar[2] opens inside bar[1]'s body
				high0 > high1 && high1 > high2 && // closes fall from bar[0] to bar[2]
				high2 > low3 && high3 >low0 )
		{
			return true;
		} else {
			return false;
		}
	}

}
