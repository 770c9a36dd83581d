/*
 * Checks one bar, read straight from the datum, for an exact shape: ClosePrice below
 * BarFirstValue, ClosePrice equal to LowPrice and BarFirstValue equal to HighPrice.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;

public class BearishMarubozuIndicator extends PricePattern {

	private ClosePrice highExtractor;
	private BarFirstValue lowExtractor;
	private HighPrice closeExtractor;
	private LowPrice openExtractor;

	public BearishMarubozuIndicator(SeriesAccessor chownerFormula) {
		super(chownerFormula);
		highExtractor = new ClosePrice();
		lowExtractor = new BarFirstValue();
		openExtractor = new LowPrice();
		closeExtractor = new HighPrice();
	}

	@Override
	public int barCount() {
		return 1;
	}

	@Override
	public boolean matches(Object datum) {
		/*
		 * bearish marubozu: a negative bar that opens on its high
		 * and closes on its low
		 */
		double low = lowExtractor.value(datum);
		double high = highExtractor.value(datum);
		double close = closeExtractor.value(datum);
		double open = openExtractor.value(datum);
		// Equality is exact via Double.compare: BarFirstValue 10, HighPrice 10, ClosePrice 8,
		// LowPrice 8 matches, but a LowPrice of 7.99 fails.
		if (high < low && Double.compare(high, open) == 0 
				&& Double.compare(low, close) == 0)
			return true;
		else
			return false;
	}

}
