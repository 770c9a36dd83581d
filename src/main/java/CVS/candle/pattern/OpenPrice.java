/*
 * Returns the bar's index field as a double, unchanged.
 */
package CVS.candle.pattern;

import CVS.chart.PriceBar;
import CVS.chart.ValueFunction;

public class OpenPrice extends SeriesBase implements ValueFunction {
	@Override
	public double value(Object o) {
		return ((PriceBar)o).index;
	}
}
