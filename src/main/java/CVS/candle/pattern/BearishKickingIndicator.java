package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.collections.ObjectListView;

public class BearishKickingIndicator extends PricePattern {

	/**
	 * The field names differ from their extractors: high* values come from ClosePrice, low* from
	 * BarFirstValue, open* from LowPrice and close* from HighPrice. Every condition below relies
	 * on that pairing.
	 */
	private ClosePrice highExtractor;
	private BarFirstValue lowExtractor;
	private LowPrice openExtractor;
	private HighPrice closeExtractor;

	public BearishKickingIndicator(SeriesAccessor chownerFormula) {
		super(chownerFormula);
		highExtractor = new ClosePrice();
		lowExtractor = new BarFirstValue();
		openExtractor = new LowPrice();
		closeExtractor = new HighPrice();
	}

	@Override
	public int barCount() {
		return 2;
	}

	@Override
	public boolean matches(Object datum) {
		/*
		 * a bearish marubozu followed by a bullish marubozu that opens above
		 * the open of the first bar
		 */
		ObjectListView views = lastBars(datum, 2);
		// Fewer than two bars of history never matches.
		if (views.size() < 2) {
			return false;
		}
		// bar[1] is first bar; bar[0] is second bar
		double low1 = lowExtractor.value(views.get(1));
		double low0 = lowExtractor.value(views.get(0));
		double high1 = highExtractor.value(views.get(1));
		double high0 = highExtractor.value(views.get(0));
		double open1 = openExtractor.value(views.get(1));
		double open0 = openExtractor.value(views.get(0));
		double close1 = closeExtractor.value(views.get(1));
		double close0 = closeExtractor.value(views.get(0));
		// bar[0] is a Bullish marubozu
		if (high0 > low0 && Double.compare(high0, close0) == 0
				&& Double.compare(low0, open0) == 0) {
			// open gap
			if (low0 > low1 && low1 > high1
					&& Double.compare(low1, close1) == 0 // bar[1] opens on the highs
					&& Double.compare(high1, open1) == 0) { // bar[1] closes on
															// the lows
				return true;
			}
		}
		// A NaN in any of the eight values fails a strict comparison or an exact equality, so it
		// always ends here.
		return false;
	}

}
