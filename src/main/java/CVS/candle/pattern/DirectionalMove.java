package CVS.candle.pattern;

import CVS.chart.PriceBar;
import CVS.chart.PriceField;
import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;

/**
 * Provides downward directional move:
 *    - (Yesterday's Low Price - Today's Low Price) if it is greater than (Today's High Price - Yesterday's High Price)
 *    - 0 if both differences are lower than 0, if they are equal, or if the high difference is greater
 *    - 0 if there is no previous point
 */
public class DirectionalMove extends SeriesBase implements ValueFunction {
	public DirectionalMove(SeriesAccessor series) {
		super(series);
	}

	@Override
	public double value(Object o) {
		// Offset -1 is the previous point. With none, the move is 0.
		Object prevPrice = this.series.getRawValue(o, -1);
		if (prevPrice == null) {
			return 0;
		}
		PriceBar currentPrice = (PriceBar)o;
		PriceBar previousPrice = (PriceBar)prevPrice;
		double highPriceDiff, lowPriceDiff;
		highPriceDiff = currentPrice.getValue(PriceField.HIGH) - previousPrice.getValue(PriceField.HIGH);
		lowPriceDiff  = previousPrice.getValue(PriceField.LOW) - currentPrice.getValue(PriceField.LOW);
		// Both differences below zero give 0.
		if (Double.compare(highPriceDiff, 0) < 0 && Double.compare(lowPriceDiff, 0) < 0) {
			return 0;
		}
		if (Double.compare(highPriceDiff, lowPriceDiff) == 0) {
			return 0;
		}
		// Double.compare ranks NaN above every number, so a NaN high difference ends here with 0.
		if (Double.compare(highPriceDiff, lowPriceDiff) > 0) {
			return 0;
		}
		// otherwise return low price diff (-DMI)
		if (Double.compare(highPriceDiff, lowPriceDiff) < 0) {
			return lowPriceDiff;
		}
		return 0;
	}
}
