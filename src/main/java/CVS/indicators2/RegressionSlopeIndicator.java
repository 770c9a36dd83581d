package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

/**
 * Computes the slope of the linear regression line.
 */
public class RegressionSlopeIndicator extends IndicatorBase {
    /**
     * Creates a new instance initialized with the given value supplier and the chart layer reference with the
     * data the slope should be calculated for.
     *
     * @param values
     *            The value supplier to calculate the slope for.
     * @param layer
     *            The chart layer reference with the metadata.
     */
    public RegressionSlopeIndicator(ValueFunction values, SeriesAccessor layer) {
        super(values, layer);
    }

    /**
     * Calculate the least squares slope for a set of consecutive cycles.
     *
     * @param pos
     *            The cycle starting position.
     * @param periods
     *            The period count.
     * @param supplier The value supplier.
     * @return The regression slope.
     */
    public double compute(Object pos, ValueFunction supplier, int periods) {
        ObjectListView cycles = dataSet.toScreenPoint(pos, periods);
        // Needs a full window. x is the window index, from 0 to n - 1.
        if (cycles.size() < periods) {
            return Double.NaN;
        }
        double sx = 0.5 * periods * (periods - 1);
        double s_x_2 = Math.pow(sx, 2D);
        // The integer division is exact because the product is always divisible by 6.
        double s_x_3 = (periods * (periods - 1) * (2 * periods - 1)) / 6;
        // For n = 5, this is 5 × 30 - 10² = 50.
        double divisor = (periods * s_x_3 - s_x_2);
        double xy = 0D;
        double y = 0D;
        for (int i = 0; i < cycles.size(); i++) {
            Object k = cycles.get(i);
            if (k == null) {
                continue;
            }
            double value = supplier.value(k);
            if (Double.isNaN(value)) {
                return Double.NaN;
            }
            xy += i * value;
            y += value;
        }
        // For values 1 to 5, xy is 40, so (5 × 40 - 10 × 15) / 50 = 1.
        return (periods * xy - sx * y) / divisor;
    }
}
