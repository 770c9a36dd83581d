package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

/**
 * Displays the angle of the regression tangent.
 */
public class RegressionAngleIndicator extends IndicatorBase {
    /**
     * Creates a new instance initialized with the given value supplier and the chart layer reference with the
     * data the angle should be calculated for.
     *
     * @param values
     *            The value supplier to calculate the angle for.
     * @param layer
     *            The chart layer reference with the metadata.
     */
    public RegressionAngleIndicator(ValueFunction values, SeriesAccessor layer) {
        super(values, layer);
    }

    /**
     * Calculate the regression angle in degrees for a set of consecutive cycles of n elements.
     *
     * @param pos
     *            The current period.
     * @param periods
     *            The period count.
     * @param supplier
     *            The value supplier.
     * @return The regression angle.
     */
    public double compute(Object pos, ValueFunction supplier, int periods) {
        // Needs a full window. x is the window index, from 0 to n - 1.
        ObjectListView cycles = dataSet.toScreenPoint(pos, periods);
        if (cycles.size() < periods) {
            return Double.NaN;
        }
        // sum of x
        double sx = 0.5 * periods * (periods - 1);
        // square of the sum of x
        double s_x_2 = sx * sx;
        // sum of x squared
        double s_x_3 = (periods * (periods - 1) * (2 * periods - 1)) / 6;
        // For n = 5, the sum of x is 10 and the sum of x squared is 30. The integer division is
        // exact because the product is always divisible by 6.
        double divisor = (periods * s_x_3 - s_x_2);
        double xy = 0D;
        double y = 0D;
        for (int i = 0; i < cycles.size(); i++) {
            Object k = cycles.get(i);
            // A null cycle is skipped, but the index still advances, so x stays the position in
            // the window.
            if (k == null) {
                continue;
            }
            double value = supplier.value(k);
            if (Double.isNaN(value)) {
                return Double.NaN;
            }
            y += value;
            xy += i * value;
        }
        double m = (periods * xy - sx * y) / divisor;
        // atan gives radians, and this converts them to degrees.
        return Math.atan(m) * (180 / Math.PI);
    }
}
