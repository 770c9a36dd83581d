/*
 * Adds a bar's HIGH, LOW and LAST fields into one value.
 */
package CVS.candle.pattern;

import CVS.chart.PriceBar;
import CVS.chart.PriceField;
import CVS.chart.ValueFunction;

/**
 * Provides series of the sum of High, Low, Close
 */
public class HlcSum extends SeriesBase implements ValueFunction{
	@Override
	public double value(Object o) {
		PriceBar point = (PriceBar)o;
		double high, low, last;
		high = point.getValue(PriceField.HIGH);
		low  = point.getValue(PriceField.LOW);
		last = point.getValue(PriceField.LAST);
		// A NaN in any of the three fields makes the whole result NaN.
		if (Double.isNaN(high) || Double.isNaN(low) || Double.isNaN(last)) {
			return Double.NaN;
		}
		// For high 12, low 8 and last 10 the sum is 30.
		return high + low + last;
	}
}
