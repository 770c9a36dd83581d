package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.charts.chart.ValueProvider;

/**
 * Returns the EMA of the input over the first period argument; the other
 * arguments are not used.
 */
public class FilteredSmoother extends WindowIndicator {

    public FilteredSmoother(ValueProvider input, SeriesAccessor accessor) {
        super(input, accessor);
        this.ema = new EmaIndicator(input, accessor);
    }

    public double computeWithPeriod(Object item, ValueProvider clazz, int multiple,
                                    int period, double percent, int shift) {
        return ema.compute(item, clazz, multiple);
    }

    @Override
    public double compute(Object item, ValueProvider clazz, int period) {
        return computeWithPeriod(item, clazz, period, 13, 2.7, 100);
    }

    private EmaIndicator ema;
}
