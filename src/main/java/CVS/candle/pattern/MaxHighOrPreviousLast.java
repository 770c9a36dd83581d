/*
 * Returns a bar's high, raised to the previous bar's LAST value when that is larger. It is exposed
 * as a ValueFunction.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.chart.PriceBar;
import CVS.chart.PriceField;
import CVS.chart.ValueFunction;

public class MaxHighOrPreviousLast extends SeriesBase implements ValueFunction {

	public MaxHighOrPreviousLast(SeriesAccessor series) {
		super(series);
	}

	@Override
	public double value(Object object) {
		PriceBar p = (PriceBar) object;
		double h = p.getValue(PriceField.HIGH);
		// The previous bar comes from the series at offset -1; with none, the bar's own high is
		// used. Example: high 10, previous last 11 gives 11.
		Object previous = series.getRawValue(object, -1);
		if( previous == null ) return h;
		double l = ((PriceBar)previous).getValue(PriceField.LAST);
		return l > h ?  l : h;
	}

}
