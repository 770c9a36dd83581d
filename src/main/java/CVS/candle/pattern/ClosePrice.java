/*
 * Returns a bar's LAST field as the close value; non-PriceBar arguments fail the cast.
 */
package CVS.candle.pattern;

import CVS.chart.PriceBar;
import CVS.chart.PriceField;
import CVS.chart.ValueFunction;

/**
 * Provides source of Close price
 */
public class ClosePrice extends SeriesBase implements ValueFunction {
	@Override
	public double value(Object o) {
		return ((PriceBar)o).getValue(PriceField.LAST);
	}
}
