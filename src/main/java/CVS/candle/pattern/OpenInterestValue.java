package CVS.candle.pattern;

import CVS.candle.chart.PriceBar;
import CVS.candle.chart.ValueProvider;

/**
 * Provides open interest source
 */
public class OpenInterestValue extends SeriesBase implements ValueProvider {
	@Override
	public double getValue(Object o) {
		PriceBar point = (PriceBar)o;
		// Non-positive values become NaN so that callers can skip the point.
		return point.volume > 0 ? point.volume : Double.NaN;
	}
}
