/*
 * Returns the bar's volume field when it is positive, and NaN for zero or negative volume.
 */
package CVS.candle.pattern;

import CVS.chart.PriceBar;
import CVS.chart.ValueFunction;

/**
 * Provides open interest source
 */
public class OpenInterestValue extends SeriesBase implements ValueFunction {
	@Override
	public double value(Object o) {
		PriceBar point = (PriceBar)o;
		return point.volume > 0 ? point.volume : Double.NaN;
	}
}
