/*
 * Averages a bar's HIGH and LOW fields, returning NaN when either one is NaN.
 */
package CVS.candle.pattern;

import CVS.chart.PriceBar;
import CVS.chart.PriceField;
import CVS.chart.ValueFunction;

/**
 * Source of median price:
 *    - Median price = ( High price + Low price ) / 2
 */
public class MedianPrice extends SeriesBase implements ValueFunction {
	@Override
	public double value(Object o) {
		PriceBar point = (PriceBar)o;
		double high, low;
		high = point.getValue(PriceField.HIGH);
		low  = point.getValue(PriceField.LOW);
		if (Double.isNaN(high) || Double.isNaN(low)) {
			return Double.NaN;
		}
		// For high 12 and low 8 the result is (12+8)/2 = 10.
		return (high+low)/2.0;
	}
}
