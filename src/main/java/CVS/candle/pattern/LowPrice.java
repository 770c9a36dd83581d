/*
 * Returns a bar's LOW field unchanged; non-PriceBar arguments fail the cast.
 */
package CVS.candle.pattern;

import CVS.chart.PriceBar;
import CVS.chart.PriceField;
import CVS.chart.ValueFunction;

/**
 * Provides Low price
 */
public class LowPrice extends SeriesBase implements ValueFunction {
	@Override
	public double value(Object o) {
		return ((PriceBar)o).getValue(PriceField.LOW);
	}
}
