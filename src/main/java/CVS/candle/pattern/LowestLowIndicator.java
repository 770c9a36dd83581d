/*
 * Returns the smaller of a bar's LOW field and the previous bar's LAST field, which is fetched
 * through series.getRawValue at offset -1.
 */
package CVS.candle.pattern;

import CVS.chart.SeriesAccessor;
import CVS.chart.PriceBar;
import CVS.chart.PriceField;
import CVS.chart.ValueFunction;

public class LowestLowIndicator extends SeriesBase
	implements ValueFunction {

    public LowestLowIndicator(SeriesAccessor model) {
        super(model);
    }

    @Override
    public double value(Object bar) {
    	double ret = ((PriceBar)bar).getValue(PriceField.LOW);
    	Object barPrev = this.series.getRawValue(bar,-1);
    	// With no previous bar (null) the bar's own LOW is returned unchanged.
    	if (barPrev == null) {
    		return ret;
    	}
    	double last = ((PriceBar)barPrev).getValue(PriceField.LAST);
        if (last < ret) ret = last;
        return ret;
    }
    
}
