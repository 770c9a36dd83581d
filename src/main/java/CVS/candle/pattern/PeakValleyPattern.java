/*
 * Looks for a shape where view 0's HighPrice tops every other view's while its LowPrice is below
 * view 1's, trying windows of 4 views (or 3), then 5, then 6 from lastBars. The window that
 * matches is stored through setBarCount, so barCount() reports the size of the last successful
 * match, and a failed call leaves it unchanged.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class PeakValleyPattern extends PricePattern {

	private HighPrice highExtractor;
	private LowPrice openExtractor;
	/**
	 * Starts at 3 and is overwritten by each successful matches call with 3, 4, 5 or 6.
	 */
	private int barCount;

	public PeakValleyPattern(SeriesAccessor chownerFormula) {
		super(chownerFormula);
		highExtractor = new HighPrice();
		openExtractor = new LowPrice();
		barCount = 3;
	}

	@Override
	public int barCount() {
		return barCount;
	}
	
	public void setBarCount(int value) {
		barCount = value;
	}

	@Override
	public boolean matches(Object datum) {
		/*
		 * hierarchy of cases: if ( 4 prior bar pattern ) return true if ( 3
		 * prior bar pattern ) return true if ( 5 prior bar pattern ) return true
		 * if ( 6 prior bar pattern ) return true else return false
		 */

		int priorbar = 4;
		ObjectListView views = lastBars(datum, priorbar);
		// The 3-bar test runs only when fewer than four views exist; with four or more views, a
		// failed 4-bar test goes straight to the 5-bar test.
		if (views.size() < priorbar) {
			priorbar = 3;
			views = lastBars(datum, priorbar);
			if (views.size() < priorbar) {
				return false;
			}
		}
		if (priorbar == 4) {
			double high4 = highExtractor.value(views.get(3));
			double high3 = highExtractor.value(views.get(2));
			double high2 = highExtractor.value(views.get(1));
			double high1 = highExtractor.value(views.get(0));
			double open4 = openExtractor.value(views.get(3));
			double open3 = openExtractor.value(views.get(2));
			double open2 = openExtractor.value(views.get(1));
			double open1 = openExtractor.value(views.get(0));
			if (high1 > high2 && high1 > high3 && high1 > high4
					&& open1 < open2 && high2 < high3 && open2 < open3
					&& open4 < open2) { // 4 bars seen
				setBarCount(4);
				return true;
			}
		} else if (priorbar == 3) {
			double high3 = highExtractor.value(views.get(2));
			double high2 = highExtractor.value(views.get(1));
			double high1 = highExtractor.value(views.get(0));
			double open3 = openExtractor.value(views.get(2));
			double open2 = openExtractor.value(views.get(1));
			double open1 = openExtractor.value(views.get(0));

			// Example: view 0 high 10 low 4, view 1 high 7 low 5, view 2 high 8 low 6 passes,
			// since 10 tops 7 and 8, 4 is below 5, and view 2 is above view 1 on both prices.
			if (high1 > high2 && high1 > high3 && open1 < open2
					&& open3 > open2 && high3 > high2) {// 3 bars seen
				setBarCount(3);
				return true;
			}
		}
		priorbar = 5;
		views = lastBars(datum, priorbar);
		// When only three views exist and the 3-bar test failed, this returns false, so the 6-bar
		// test is never reached.
		if (views.size() < priorbar) {
			return false;
		}

		double high5 = highExtractor.value(views.get(4));
		double high4 = highExtractor.value(views.get(3));
		double high3 = highExtractor.value(views.get(2));
		double high2 = highExtractor.value(views.get(1));
		double high1 = highExtractor.value(views.get(0));
		double open5 = openExtractor.value(views.get(4));
		double open4 = openExtractor.value(views.get(3));
		double open3 = openExtractor.value(views.get(2));
		double open2 = openExtractor.value(views.get(1));
		double open1 = openExtractor.value(views.get(0));
		if (high1 > high2 && high1 > high3 && high1 > high4 && high1 > high5
				&& open1 < open2 && high2 < high3 && open2 < open3
				&& open4 > open2 && open5 < open2) { // 5 bars seen
			setBarCount(5);
			return true;
		}
		priorbar = 6;
		views = lastBars(datum, priorbar);
		if (views.size() < priorbar) {
			return false;
		} else {
			double high6 = highExtractor.value(views.get(5));
			high5 = highExtractor.value(views.get(4));
			high4 = highExtractor.value(views.get(3));
			high3 = highExtractor.value(views.get(2));
			high2 = highExtractor.value(views.get(1));
			high1 = highExtractor.value(views.get(0));
			double open6 = openExtractor.value(views.get(5));
			open5 = openExtractor.value(views.get(4));
			open4 = openExtractor.value(views.get(3));
			open3 = openExtractor.value(views.get(2));
			open2 = openExtractor.value(views.get(1));
			open1 = openExtractor.value(views.get(0));

			// View 1's LowPrice must be below those of views 2, 3 and 4 but above that of view 5,
			// the last index in this window.
			if (high1 > high2 && high1 > high3 && high1 > high4 && high1 > high5
					&& high1 > high6 && open1 < open2 && high2 < high3
					&& open2 < open3 && open2 < open4 && open2 < open5
					&& open2 > open6) { // 6 bars seen
				setBarCount(6);
				return true;
			}
		}
		return false;
	}

}
