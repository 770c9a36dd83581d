/*
 * Matches a four-view shape from lastBars by comparing BarFirstValue and ClosePrice readings
 * across views 0 to 3, and requires HighPrice to equal ClosePrice on views 1 and 3.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class ConvergencePattern2 extends PricePattern {

	private ClosePrice highExtractor;
	private BarFirstValue lowExtractor;
	private HighPrice closeExtractor;

	public ConvergencePattern2(SeriesAccessor chownerFormula) {
		super(chownerFormula);
		highExtractor = new ClosePrice();
		lowExtractor = new BarFirstValue();
		closeExtractor = new HighPrice();
	}

	@Override
	public int barCount() {
		return 3;
	}

	@Override
	public boolean matches(Object datum) {
		ObjectListView views = lastBars(datum, 4);
		// With fewer than four views available, the test ends before any price is read.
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
		double close3 = closeExtractor.value(views.get(3));
		double close1 = closeExtractor.value(views.get(1));

		// Example that passes: view 1 first 10, close and high 14; view 2 first 12, close 9; view
		// 3 first 8, close and high 14; view 0 close 13. View 2's first value must lie between
		// view 1's first value and close, and view 2's close must be below view 1's first value
		// but above view 3's first value.
		if (high0 < high1 &&
				high1 > low1 && Double.compare(high1, close1) == 0 && // bar[1]
																		// closes
																		// on
																		// highs
				low2 > high2 && // bar[2] is bearish
				low2 < high1 && low2 > low1 && high2 < low1 && high3 > low3 && // bar[3]
																				// is
																				// bullish
				high2 > low3 && Double.compare(high3, close3) == 0 && // bar[3]
																		// closes
																		// on
																		// highs
				Double.compare(high3, high1) == 0) {// bar[1] & bar[3] have same
													// close
			return true;
		} else {
			return false;
		}
	}

}
