package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class EqualHighsPattern extends PricePattern {

	/**
	 * Largest allowed gap between the BarFirstValue of bars 1 and 2. The default 0 demands
	 * equality, and a negative value never matches.
	 */
	private double tolerance;

	private ClosePrice highExtractor;
	private BarFirstValue lowExtractor;
	private HighPrice closeExtractor;

	public EqualHighsPattern(SeriesAccessor chownerFormula) {
		super(chownerFormula);
		tolerance = 0.0D;
		highExtractor = new ClosePrice();
		lowExtractor = new BarFirstValue();
		closeExtractor = new HighPrice();
	}

	public void setTolerance(double value) {
		tolerance = value;
	}

	@Override
	public int barCount() {
		return 2;
	}

	@Override
	public boolean matches(Object datum) {
		/*
		 * a bearish bar followed by a bullish bar opening within the
		 * tolerance of it, then a higher close
		 */
		ObjectListView views = lastBars(datum, 3);
		// Three bars of history are needed; fewer never match.
		if (views.size() < 3) {
			return false;
		}
		// high* come from ClosePrice, low* from BarFirstValue and close2 from HighPrice. Index 2
		// is the oldest bar.
		double low2 = lowExtractor.value(views.get(2));
		double low1 = lowExtractor.value(views.get(1));
		double high2 = highExtractor.value(views.get(2));
		double high1 = highExtractor.value(views.get(1));
		double high0 = highExtractor.value(views.get(0));
		double close2 = closeExtractor.value(views.get(2));

		if (high0 > high1 && // successive higher closes
				high1 > low1 && // bar1 is a bullish bar
				low2 > high2 && // bar2 is a bearish bar
				Double.compare(low2, close2) == 0 && // bar2 opens on its high
				Math.abs(low1 - low2) <= tolerance) { // bar1 and bar2 open within tolerance
			return true;
		} else {
			return false;
		}
	}

}
