/*
 * Returns the bar's timestamp field when positive, and NaN when it is zero or negative.
 */
package CVS.candle.pattern;

import CVS.chart.PriceBar;
import CVS.chart.ValueFunction;

/**
 * Provides volume source
 */
public class VolumeValue extends SeriesBase implements ValueFunction {
	@Override
	public double value(Object o) {
		PriceBar point = (PriceBar)o;
		return point.timestamp > 0 ? point.timestamp : Double.NaN;
	}
}
