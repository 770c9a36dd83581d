package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

/**
 * Calculates the lowest value for a cycle window range limited by the period count.
 */
public class LowestIndicator extends IndicatorBase {
    /**
     * Creates a new instance initialized with the value supplier and the chart layer reference with the data the
     * lowest value should be resolved for.
     *
     * @param values
     *            The value supplier to calculate the lowest value for.
     * @param layer
     *            The chart layer reference with the metadata.
     */
    public LowestIndicator(ValueFunction values, SeriesAccessor layer) {
        super(values, layer);
    }

    /**
     * Resolve the lowest value for the given cycle position using the default value supplier.
     *
     * @param pos
     *            The cycle position of the operation.
     * @param periods
     *            The number of periods to inspect.
     * @return The lowest value or {@code Double#NaN} if not obtainable.
     */
    public double compute(Object pos, int periods) {
        // Uses the default provider given at construction.
        return compute(pos, provider, periods);
    }

    /**
     * Return the lowest observed value in the pre-selected number of periods.
     *
     * @param pos
     *            The cycle index.
     * @param supplier
     *            The value supplier to use in the calculation.
     * @param periods
     *            The number of periods.
     * @return The lowest value for the given period count and cycle layer.
     */
    public double compute(Object pos, ValueFunction supplier, int periods) {
        double h = Double.POSITIVE_INFINITY;
        boolean found = false;
        // No minimum window size is required; a short window still yields its minimum.
        ObjectListView cycles = dataSet.toScreenPoint(pos, periods);
        for (int i = 0; i < cycles.size(); i++) {
            Object k = cycles.get(i);
            if (k == null) {
                continue;
            }
            double value = supplier.value(k);
            // NaN values are ignored rather than aborting. If there are no usable values, the
            // result is NaN.
            if (!Double.isNaN(value) && h > value) {
                h = value;
                found = true;
            }
        }
        return found ? h : Double.NaN;
    }
}
