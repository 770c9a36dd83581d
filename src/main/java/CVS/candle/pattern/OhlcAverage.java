package CVS.candle.pattern;

import CVS.chart.PriceBar;
import CVS.chart.PriceField;
import CVS.chart.ValueFunction;

/**
 * Provides OHLC Average value:
 *      - The formula for OHLC Average:
 *      = (High Price + Low Price + Last Price + First Price) / 4
 */
public class OhlcAverage extends SeriesBase implements ValueFunction {
	@Override
	public double value(Object o) {
		PriceBar point = (PriceBar)o;
		double high, low, last, first;
		high  = point.getValue(PriceField.HIGH);
		low   = point.getValue(PriceField.LOW);
		last  = point.getValue(PriceField.LAST);
		first = point.getValue(PriceField.FIRST);
		// Any missing field gives NaN rather than an average of the remaining fields.
		if (Double.isNaN(high) || Double.isNaN(low) || Double.isNaN(last) || Double.isNaN(first)) {
			return Double.NaN;
		}
		// For example, a high of 12, low of 8, last of 11 and first of 9 give 40 / 4 = 10.
		return (high + low + last + first) / 4.0;
	}
}
