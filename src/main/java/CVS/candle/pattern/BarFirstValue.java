package CVS.candle.pattern;

import CVS.quotes.Bar;
import CVS.chart.core.ContractUtil;
import CVS.chart.ValueFunction;

/**
 * Every point passed to value must be a Bar; anything else throws ClassCastException.
 */
public class BarFirstValue extends SeriesBase implements ValueFunction {

    @Override
    public double value(Object pt) {
        return ((Bar) pt).getValue(ContractUtil.FIRST);
    }

}
