package CVS.candle.pattern;

import CVS.candle.chart.PriceBar;
import CVS.candle.chart.ValueProvider;

/**
 * Provides volume source
 */
public class VolumeValue extends SeriesBase implements ValueProvider {
	@Override
	public double getValue(Object o) {
		PriceBar point = (PriceBar)o;
		// Non-positive values become NaN, so summing callers skip the point.
		return point.timestamp > 0 ? point.timestamp : Double.NaN;
	}
}
