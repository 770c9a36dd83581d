package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.charts.cache.ValueStore;
import CVS.charts.cache.ValueStoreFactory;
import CVS.collections.ObjectListView;

/**
 * Calculates the product for a series of consecutive values within the period count.
 */
public class AccumulatorIndicator extends IndicatorBase {

    /**
     * A cache with the previously calculated results.
     */
    private ValueStore cache = ValueStoreFactory.create(1);

    /**
     * Creates a new instance initialized with the value supplier and the chart layer reference with the data the
     * product should be calculated for.
     *
     * @param values
     *            The value supplier to calculate the product for.
     * @param layer
     *            The chart layer reference with the metadata.
     */
    public AccumulatorIndicator(ValueFunction values, SeriesAccessor layer) {
        super(values, layer);
    }

    /**
     * Multiply the values from a cycle range bound by the period count.
     * <p>
     * When the previous product is cached and the value leaving the window is not zero it is updated by multiplying
     * with the current value and dividing by the value leaving the window.
     *
     * @param pos
     *            The position from which the product will be calculated.
     * @param supplier
     *            The value supplier to calculate the product on.
     * @param periods
     *            The period count.
     * @return The product for the supplied memory view.
     */
    public double compute(Object pos, ValueFunction supplier, int periods) {
        // Needs a full window of periods cycles.
        ObjectListView cycles = dataSet.toScreenPoint(pos, periods);
        if (cycles.size() < periods) {
            return Double.NaN;
        }
        // obtain the previous value
        Object prevPos = dataSet.getRawValue(pos, -1);
        // A cached product at the previous position is slid one step instead of being rebuilt, unless a zero leaves.
        double avg = cache.get(prevPos, supplier);
        if (Double.isNaN(avg) || supplier.value(dataSet.getRawValue(pos, -periods)) == 0d) {
            double total = 1d;
            for (int i = 0; i < cycles.size(); i++) {
                Object k = cycles.get(i);
                // A null cycle is skipped, so it acts as a factor of 1.
                if (k == null) {
                    continue;
                }
                double value = supplier.value(k);
                if (Double.isNaN(value)) {
                    return Double.NaN;
                }
                total *= value;
            }
            avg = total;
        } else {
            double curAvg = supplier.value(pos);
            if (Double.isNaN(curAvg)) {
                return Double.NaN;
            }
            // The value at pos - periods is the one leaving the window.
            double topAvg = supplier.value(dataSet.getRawValue(pos, -periods));
            if (Double.isNaN(topAvg)) {
                return Double.NaN;
            }
            // derive result
            avg = (avg * curAvg) / topAvg;
        }
        // add to cache
        cache.put(pos, supplier, avg);
        return avg;
    }
}
