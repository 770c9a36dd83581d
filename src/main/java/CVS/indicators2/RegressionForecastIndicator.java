package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

/**
 * Calculates a linear regression value for a window of cycles.
 */
public class RegressionForecastIndicator extends WindowIndicator {
    /**
     * Creates a new instance initialized with the given value supplier and the chart layer reference with the
     * data the regression should be calculated for.
     *
     * @param values
     *            The value supplier to calculate the regression for.
     * @param layer
     *            The chart layer reference with the metadata.
     */
    public RegressionForecastIndicator(ValueFunction values, SeriesAccessor layer) {
        super(values, layer);
    }

    /**
     * Calculate the linear regression intercept for a set of consecutive cycles of n elements.
     *
     * @param pos
     *            The current cycle index core element.
     * @param periods
     *            The period count.
     * @param supplier
     *            The value supplier.
     * @return The regression intercept.
     */
    @Override
    public double compute(Object pos, ValueFunction supplier, int periods) {
        // Needs a full window. x is the window index, from 0 to n - 1.
        ObjectListView entities = dataSet.toScreenPoint(pos, periods);
        if (entities.size() < periods) {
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
        double divisor = (s_x_2 - periods * s_x_3);
        double xy = 0D;
        double y = 0D;
        for (int i = 0; i < entities.size(); i++) {
            Object el = entities.get(i);
            // A null element is skipped, but its index still counts as x.
            if (el == null) {
                continue;
            }
            double value = supplier.value(el);
            // Any NaN value makes the whole result NaN.
            if (Double.isNaN(value)) {
                return Double.NaN;
            }
            y += value;
            xy += i * value;
        }
        return (y - (periods * xy - sx * y) / divisor * sx) / periods;
    }
}
