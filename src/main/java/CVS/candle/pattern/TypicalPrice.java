package CVS.candle.pattern;

import CVS.chart.PriceBar;
import CVS.chart.PriceField;
import CVS.chart.ValueFunction;

/**
 * Source of typical price:
 *    - Typical price  = ( High price + Low price + Last price ) / 3
 */
public class TypicalPrice extends SeriesBase implements ValueFunction {
	@Override
	public double value(Object o) {
		PriceBar point = (PriceBar)o;
		double high, low, last;
		high = point.getValue(PriceField.HIGH);
		low  = point.getValue(PriceField.LOW);
		last = point.getValue(PriceField.LAST);
		// Any missing field gives NaN.
		if (Double.isNaN(high) || Double.isNaN(low) || Double.isNaN(last)) {
			return Double.NaN;
		}
		// For example, a high of 12, low of 8 and last of 10 give 30 / 3 = 10.
		return (high+low+last)/3.0;
	}
}
