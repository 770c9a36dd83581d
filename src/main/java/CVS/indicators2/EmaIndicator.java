package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.charts.cache.ValueStore;
import CVS.charts.cache.ValueStoreFactory;
import CVS.collections.ObjectListView;

/**
 * Calculates the exponential moving average for a range of values.
 */
public class EmaIndicator extends WindowIndicator {
    /**
     * A cache with the previously calculated results.
     */
    private ValueStore cache = ValueStoreFactory.create(1);

    /**
     * Creates a new instance initialized with the given value supplier and the chart layer reference with the
     * data the moving average should be calculated for.
     *
     * @param values
     *            The value supplier.
     * @param layer
     *            The component providing charting data.
     */
    public EmaIndicator(ValueFunction values, SeriesAccessor layer) {
        super(values, layer);
    }

    /**
     * Calculate an exponential moving average for the values from a range of periods.
     * <p>
     * The first available value seeds the average. In subsequent cycles the new average is calculated using the
     * following equation: previous average x (1 - 2 / (N + 1)) + current value x (2 / (N + 1)).
     *
     * @param pos
     *            The cycle position.
     * @param supplier
     *            The value supplier.
     * @param periods
     *            The number of periods to calculate the average for.
     * @return The latest exponential moving average value.
     */
    @Override
    public double compute(Object pos, ValueFunction supplier, int periods) {
        // scale the periods to obtain the window size
        int window = Periods.scale(periods);
        // The history requested is 10 times the period count, for example 200 cycles for 20
        // periods. This gives the seeded average many steps to settle.
        ObjectListView cycles = dataSet.toScreenPoint(pos, window);
        if (cycles.size() == 0) {
            return Double.NaN;
        }
        // obtain the previous value
        Object prevPos = dataSet.getRawValue(pos, -1);
        // A cached result at the previous position allows a one step update. NaN means nothing is
        // cached, and the average is rebuilt over the whole window.
        double avg = cache.get(prevPos, supplier);
        // smoothing factor
        double alpha = 2.0 / (periods + 1.0);
        // The smoothing factor for 9 periods is 2 / 10 = 0.2.
        if (Double.isNaN(avg)) {
            // find the first cycle with a value
            int start = 0;
            for (; start < cycles.size(); start++) {
                // skip any missing cycles and missing values
                Object c = cycles.get(start);
                if (c != null && !Double.isNaN(supplier.value(c))) {
                    break;
                }
            }
            if (start == cycles.size()) {
                return Double.NaN;
            }
            Object c = cycles.get(start);
            if (c == null) {
                return Double.NaN;
            }
            avg = supplier.value(c);
            double s = avg;
            // apply the exponential smoothing over the remaining cycles
            for (int i = start + 1; i < cycles.size(); i++) {
                c = cycles.get(i);
                // Null cycles are skipped. A NaN value after the seed makes the whole result NaN.
                if (c == null) {
                    continue;
                }
                double curAvg = supplier.value(c);
                if (Double.isNaN(curAvg)) {
                    return Double.NaN;
                }
                // compute the exponential moving average
                avg = s * (1 - alpha) + curAvg * alpha;
                s = avg;
            }
        } else {
            // The one step update uses the value at pos itself, not a window element.
            double curAvg = supplier.value(pos);
            if (Double.isNaN(curAvg)) {
                return Double.NaN;
            }
            // derive partial result
            avg = (avg * (1 - alpha)) + (curAvg * alpha);
        }
        // add to cache
        cache.put(pos, supplier, avg);
        // Cached under pos so the next position can update from it.
        return avg;
    }
}
