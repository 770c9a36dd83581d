package CVS.candle.pattern;

import CVS.candle.chart.PriceBar;
import CVS.candle.chart.PriceField;
import CVS.candle.chart.ValueProvider;

/**
 * Provides High price
 */
public class HighPrice extends SeriesBase implements ValueProvider {
	@Override
	public double getValue(Object o) {
		// Missing values are passed through unchanged. The cast requires a PriceBar.
		return ((PriceBar)o).getValue(PriceField.HIGH);
	}
}
