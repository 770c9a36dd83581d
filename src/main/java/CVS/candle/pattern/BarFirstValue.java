package CVS.candle.pattern;

import CVS.chart.PriceBar;
import CVS.chart.PriceField;
import CVS.chart.ValueFunction;

/**
 * Every point passed to value must be a PriceBar; anything else throws ClassCastException.
 */
public class BarFirstValue extends SeriesBase implements ValueFunction {

    @Override
    public double value(Object pt) {
        return ((PriceBar) pt).getValue(PriceField.FIRST);
    }

}
