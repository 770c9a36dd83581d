package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

/**
 * Compute a weighted average for a series of values.
 */
public class WeightedAverageIndicator extends WindowIndicator {
    /**
     * Creates a new instance initialized with the given value supplier and the chart layer reference with the
     * data the moving average should be calculated for.
     *
     * @param values
     *            The value supplier to calculate the moving average for.
     * @param layer
     *            The chart layer reference with the metadata.
     */
    public WeightedAverageIndicator(ValueFunction values, SeriesAccessor layer) {
        super(values, layer);
    }

    /**
     * Return the linearly weighted moving average, giving the newest cycle the highest weight.
     *
     * @param pos
     *            The key at the current cycle position.
     * @param supplier
     *            The chart value store to use in the calculation.
     * @param periods
     *            The amount of periods to cycle in the series.
     * @return The calculated moving average at the current cycle position.
     */
    @Override
    public double compute(Object pos, ValueFunction supplier, int periods) {
        // Needs a full window. Weights grow with the index, from 1 to n.
        ObjectListView cycles = dataSet.toScreenPoint(pos, periods);
        if (cycles.size() < periods) {
            return Double.NaN;
        }
        double dividend = 0;
        int divisor = 0;
        for (int i = 0; i < cycles.size(); i++) {
            Object k = cycles.get(i);
            // A null cycle drops its weight from the divisor as well.
            if (k == null) {
                continue;
            }
            double value = supplier.value(k);
            if (Double.isNaN(value)) {
                return Double.NaN;
            }
            // For values 10, 20, 30 the result is (10 + 40 + 90) / 6 = 23.33.
            int w = i + 1;
            dividend += w * value;
            divisor += w;
        }
        // A divisor of zero happens only when every cycle was null.
        return divisor == 0 ? Double.NaN : dividend / divisor;
    }
}
