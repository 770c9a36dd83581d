/*
 * Matches a four-view shape from lastBars using only BarFirstValue and ClosePrice readings, where
 * a view's span is its ClosePrice minus its BarFirstValue.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class FourBarBreakoutPattern extends PricePattern {

	private ClosePrice highExtractor;
	private BarFirstValue lowExtractor;

	public FourBarBreakoutPattern(SeriesAccessor chownerFormula) {
		super(chownerFormula);
		highExtractor = new ClosePrice();
		lowExtractor = new BarFirstValue();
	}

	@Override
	public int barCount() {
		return 3;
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
		double high3 = highExtractor.value(views.get(3));
		double high2 = highExtractor.value(views.get(2));
		double high1 = highExtractor.value(views.get(1));
		double high0 = highExtractor.value(views.get(0));
		// Views 1 and 2 must both rise, with view 2 starting inside view 1's span, closing higher,
		// and having a smaller span. View 3 must start above view 2's close with a smaller,
		// non-negative span, and view 0 must close below view 1. Example: spans 10 to 16, 12 to
		// 17, 18 to 19, and a view 0 close of 15.
		if (high0 < high1 &&
				high1 > low1 && high2 > low2 && low2 < high1 &&
				low2 > low1 && high2 > high1 &&
				(high1 - low1) > (high2 - low2) && // bar[1] body longer than bar[2] body
				(high3 > low3 || (Double.compare(high3, low3) == 0)) &&
				low3 > high2 && (high2 - low2) > (high3 - low3)) {
			return true;
		} else {
			return false;
		}
	}

}
