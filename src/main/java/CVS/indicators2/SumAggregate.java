package CVS.indicators2;

import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.charts.cache.ValueStore;
import CVS.charts.cache.ValueStoreFactory;
import CVS.collections.ObjectListView;

/**
 * Computes a running sum of input values, continuing from the cached
 * result of the previous point when available, else summing over the window.
 * NaN values propagate.
 */
public class SumAggregate extends IndicatorBase {

    private ValueStore cache;

    public SumAggregate(ValueFunction input, SeriesAccessor accessor) {
        super(input, accessor);
        this.cache = ValueStoreFactory.create(1);
    }

    /**
     * Computes the running sum at a given point.
     *
     * @param input    the current data point
     * @param clazz    the value provider to supply input values
     * @param interval subtracted from the bar index + 1 to get the window size
     * @return the sum or NaN if insufficient data or NaN values encountered
     */
    public double compute(Object input, ValueFunction clazz, int interval) {
        // input must be a PriceBar, or the cast throws. Example: index 9 and interval 3 give a
        // window of 7.
        int prev = ((PriceBar) input).index + 1 - interval;
        // No window when interval reaches index + 1. For example, index 1 and interval 2 give 0.
        if (prev <= 0)
            return Double.NaN;

        ObjectListView window = accessor.toScreenPoint(input, prev);

        if (window.size() == 0) {
            return Double.NaN;
        }

        Object old = accessor.getRawValue(input, -1);
        double previousValue = cache.get(old, clazz);

        double result;
        // With no cached sum for the previous point, every non-null item in the window is added.
        if (Double.isNaN(previousValue)) {
            double sum = 0;
            for (int i = 0; i < window.size(); i++) {
                Object item = window.get(i);
                // A null item is skipped, which acts as adding 0.
                if (item == null)
                    continue;

                double value = clazz.value(item);
                if (Double.isNaN(value))
                    return Double.NaN;

                sum += value;
            }
            result = sum;
        } else {
            // With a cached sum, only the current value is added. Example: cached 6 and value 4
            // give 10.
            double currentValue = clazz.value(input);
            if (Double.isNaN(currentValue))
                return Double.NaN;

            result = previousValue + currentValue;
        }

        // Cached so the next point can extend it. NaN returns skip this.
        cache.put(input, clazz, result);
        return result;
    }
}
