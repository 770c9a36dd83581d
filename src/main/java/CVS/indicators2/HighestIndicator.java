package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

/**
 * Calculates the highest value for a cycle window range limited by the period count.
 */
public class HighestIndicator extends IndicatorBase {
    /**
     * Creates a new instance initialized with the value supplier and the chart layer reference with the data the
     * highest value should be resolved for.
     *
     * @param values
     *            The value supplier to calculate the highest value for.
     * @param layer
     *            The chart layer reference with the metadata.
     */
    public HighestIndicator(ValueFunction values, SeriesAccessor layer) {
        super(values, layer);
    }

    /**
     * Resolve the highest value for the given cycle position using the default value supplier.
     *
     * @param pos
     *            The cycle position of the operation.
     * @param periods
     *            The number of periods to inspect.
     * @return The highest value or {@code Double#NaN} if not obtainable.
     */
    public double compute(Object pos, int periods) {
        // Uses the default provider given at construction.
        return compute(pos, provider, periods);
    }

    /**
     * Return the highest observed value in the pre-selected number of periods.
     *
     * @param pos
     *            The cycle index.
     * @param supplier
     *            The value supplier to use in the calculation.
     * @param periods
     *            The number of periods.
     * @return The highest value for the given period count and cycle layer.
     */
    public double compute(Object pos, ValueFunction supplier, int periods) {
        double h = Double.NEGATIVE_INFINITY;
        boolean found = false;
        // No minimum window size is required; a short window still yields its maximum.
        ObjectListView cycles = dataSet.toScreenPoint(pos, periods);
        for (int i = 0; i < cycles.size(); i++) {
            Object k = cycles.get(i);
            if (k == null) {
                continue;
            }
            double value = supplier.value(k);
            // NaN values are ignored rather than aborting. If there are no usable values, the
            // result is NaN.
            if (!Double.isNaN(value) && h < value) {
                h = value;
                found = true;
            }
        }
        return found ? h : Double.NaN;
    }
}
