package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;

/**
 * Returns the EMA of the input over the first period argument; the other
 * arguments are not used.
 */
public class FilteredSmoother extends WindowIndicator {

    public FilteredSmoother(ValueFunction input, SeriesAccessor accessor) {
        super(input, accessor);
        this.ema = new EmaIndicator(input, accessor);
    }

    public double computeWithPeriod(Object item, ValueFunction clazz, int multiple,
                                    int period, double percent, int shift) {
        return ema.compute(item, clazz, multiple);
    }

    @Override
    public double compute(Object item, ValueFunction clazz, int period) {
        return computeWithPeriod(item, clazz, period, 13, 2.7, 100);
    }

    private EmaIndicator ema;
}
