/*
 * Computes a true range: the largest of HIGH minus LOW and the absolute distances from HIGH and
 * from LOW to the previous bar's LAST.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.chart.PriceBar;
import CVS.chart.PriceField;
import CVS.chart.ValueFunction;

public class TrueRangeIndicator extends SeriesBase
	implements ValueFunction {

    public TrueRangeIndicator(SeriesAccessor model) {
        super(model);
    }

    @Override
    public double value(Object bar) {
    	PriceBar barTyped = (PriceBar)bar;    	    	
    	double high = barTyped.getValue(PriceField.HIGH);
    	double low = barTyped.getValue(PriceField.LOW);
    	double ret = Math.abs(high - low);    	
		Object barPrev = this.series.getRawValue(bar,-1);
		// With no previous bar the plain high-low span is returned.
		if (barPrev == null) {
			return ret;
		}
		double last = ((PriceBar)barPrev).getValue(PriceField.LAST);
		double ret2 = Math.abs(high - last);
		// For HIGH 10, LOW 8 and previous LAST 5 the spans are 2, 5 and 3, so the result is 5.
		ret = Math.max(ret, ret2);
		ret2 = Math.abs(low - last);
        ret = Math.max(ret, ret2);
		return ret;
    }
    
}
