/*
 * Computes the positive directional movement of a bar against the previous bar in the series. The
 * result is always zero or more.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.chart.PriceBar;
import CVS.chart.PriceField;
import CVS.chart.ValueFunction;

public class PlusDirectionalMovement extends SeriesBase implements ValueFunction {

	public PlusDirectionalMovement(SeriesAccessor series) {
		super(series);
	}
	
	@Override
	public double value(Object bar) {
		Object previousBar = series.getRawValue(bar, -1);
		// The first bar, with no previous bar, contributes 0.
		if( previousBar == null ) return 0.0;
		PriceBar current = (PriceBar) bar;
		PriceBar previous = (PriceBar) previousBar;
		
		double positiveMove = current.getValue(PriceField.HIGH) - previous.getValue(PriceField.HIGH);
		double negativeMove = previous.getValue(PriceField.LOW) - current.getValue(PriceField.LOW);
		
		// When both moves are negative, or the moves are equal, the result is 0. Otherwise the
		// upward move counts only if it is larger. Example: high 12 vs 10 and low 9 vs 9.5 gives
		// moves 2 and 0.5, so the result is 2.
		if( (Double.compare(positiveMove, 0.0) < 0 && 
				Double.compare(negativeMove, 0.0) < 0) || 
				Double.compare(positiveMove, negativeMove) == 0) return 0.0;
		
		if( Double.compare(positiveMove, negativeMove) > 0 )
			return positiveMove;
		else if( Double.compare(positiveMove, negativeMove) < 0 )
			return 0.0;
		return 0.0;
	}

}
