package CVS.candle.pattern;

import CVS.chart.PriceBar;
import CVS.chart.ValueFunction;

public class TimestampValue extends SeriesBase implements ValueFunction {

	@Override
	public double value(Object object) {
		// The argument must be a PriceBar, or the cast throws.
		return ((PriceBar)object).openInterest;
	}

}
