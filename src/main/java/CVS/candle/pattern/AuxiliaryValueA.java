package CVS.candle.pattern;

import CVS.candle.chart.PriceBar;
import CVS.candle.chart.ValueProvider;

public class AuxiliaryValueA extends SeriesBase implements ValueProvider {

	@Override
	public double computeValue(Object object) {
		// The argument must be a PriceBar, or the cast throws.
		return ((PriceBar)object).openInterest;
	}

}
