package CVS.candle.pattern;

import CVS.chart.PriceBar;
import CVS.chart.ValueFunction;

/**
 * The index hint of a bar, the status field that AbstractChart.getPointAtTime takes beside the
 * bar time.
 */
public class BarIndexValue extends SeriesBase implements ValueFunction {
	@Override
	public double value(Object object) {
		// The argument must be a PriceBar, or the cast throws.
		return ((PriceBar)object).status;
	}
}
