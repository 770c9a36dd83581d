package CVS.candle.pattern;

import CVS.candle.chart.PriceBar;
import CVS.candle.chart.PriceField;
import CVS.candle.chart.ValueProvider;

/**
 * Provides source of Close price
 */
public class ClosePrice extends SeriesBase implements ValueProvider {
	@Override
	public double getValue(Object o) {
		// The close is read from the LAST field. Missing values pass through unchanged.
		return ((PriceBar)o).getValue(PriceField.LAST);
	}
}
