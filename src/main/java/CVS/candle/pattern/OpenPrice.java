package CVS.candle.pattern;

import CVS.candle.chart.PriceBar;
import CVS.candle.chart.ValueProvider;

public class OpenPrice extends SeriesBase implements ValueProvider {
	@Override
	public double getValue(Object o) {
		// The cast fails for any point that is not a PriceBar.
		return ((PriceBar)o).index;
	}
}
