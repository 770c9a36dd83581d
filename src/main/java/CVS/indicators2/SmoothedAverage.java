package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.charts.cache.ValueStore;
import CVS.charts.cache.ValueStoreFactory;
import CVS.collections.ObjectListView;

/**
 * Smoothed running value, defined recursively as:
 *   result[i] = value[i] + result[i-1] * (period - 1) / period
 * starting from the first valid value in the window.
 */
public class SmoothedAverage extends IndicatorBase {

    /**
     * Holds one result per point and provider, so the next point can extend it in a single step
     * instead of rescanning the window.
     */
    private ValueStore cache;

    /**
     * Constructs a new SmoothedAverage indicator with the given
     * custom value provider and series accessor.
     *
     * @param input    source value provider for price values
     * @param accessor chart series accessor to access price data
     */
     public SmoothedAverage(ValueFunction input, SeriesAccessor accessor) {
            super(input, accessor);
            this.cache = ValueStoreFactory.create(1);
        }

    /**
     * Computes the smoothed value at the given point.
     *
     * If a previous smoothed value is cached, applies:
     *   result = value + previous * (period - 1) / period
     *
     * Otherwise starts from the first valid value in the window and
     * applies the same step to each following value.
     *
     * @param entity   the data point to compute the value for
     * @param property the value provider to supply price values
     * @param period   the number of periods to consider
     * @return the smoothed value or NaN if not enough data
     */
    public double compute(Object entity, ValueFunction property, int period) {
        int screenpoints = Periods.scale(period);
        ObjectListView window = accessor.toScreenPoint(entity, screenpoints);

        if (window.size() == 0) {
            return Double.NaN;
        }

        // The point one step before entity. A result cached for it lets this call apply just one
        // smoothing step.
        Object previous = accessor.getRawValue(entity, -1);
        double previousValue = cache.get(previous, property);
        // (period - 1.0) keeps the division in floating point. Example: period 2 gives 0.5, so
        // values 10 then 20 give 20 + 10 * 0.5 = 25. Period 1 gives 0, so the result is just the
        // value.
        double decay = (period - 1.0) / period;

        double smoothed;

        // NaN from the cache means no previous result, so the value is rebuilt from the window.
        if (Double.isNaN(previousValue)) {
            int start = 0;
            // Leading nulls and NaN values are skipped. The seed is the first usable item.
            while (start < window.size()) {
                Object item = window.get(start);
                if (item != null && !Double.isNaN(property.value(item)))
                    break;
                start++;
            }

            if (start == window.size()) {
                return Double.NaN;
            }

            Object first = window.get(start);
            if (first == null)
                return Double.NaN;

            smoothed = property.value(first);

            double last = smoothed;
            for (int k = start + 1; k < window.size(); k++) {
                Object next = window.get(k);
                // A null item is skipped without applying decay.
                if (next == null)
                    continue;

                double value = property.value(next);

                // A NaN after the seed makes the whole result NaN.
                if (Double.isNaN(value))
                    return Double.NaN;

                smoothed = value + last * decay;
                last = smoothed;
            }
        } else {
            double newValue = property.value(entity);
            if (Double.isNaN(newValue))
                return Double.NaN;

            smoothed = newValue + previousValue * decay;
        }

        // Every early return skips this put, so NaN is never cached and the next point rebuilds
        // from the window.
        cache.put(entity, property, smoothed);
        return smoothed;
    }
}
