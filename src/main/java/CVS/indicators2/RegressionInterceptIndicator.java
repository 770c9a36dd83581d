package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

/**
 * Uses the linear regression line to arrive at a forecast.
 */
public class RegressionInterceptIndicator extends IndicatorBase {
    /**
     * Compute the tangent slope.
     */
    private RegressionSlopeIndicator slopeIndicator;

    /**
     * Creates a new instance initialized with the given value supplier and the chart layer reference with the
     * data the regression should be calculated for.
     *
     * @param values
     *            The value supplier to calculate the regression for.
     * @param layer
     *            The chart layer reference with the metadata.
     */
    public RegressionInterceptIndicator(ValueFunction values, SeriesAccessor layer) {
        super(values, layer);
        // Its slope is computed over the same window as this indicator.
        slopeIndicator = new RegressionSlopeIndicator(values, layer);
    }

    /**
     * Calculate the regression intercept and extend the regression line by the period count.
     *
     * @param pos
     *            The cycle position.
     * @param periods
     *            The period count.
     * @param supplier
     *            The value supplier.
     * @return The extended regression line value.
     */
    public double compute(Object pos, ValueFunction supplier, int periods) {
        ObjectListView cycles = dataSet.toScreenPoint(pos, periods);
        // Needs a full window. x is the window index, from 0 to n - 1.
        if (cycles.size() < periods) {
            return Double.NaN;
        }
        // sum of x
        double sx = 0.5 * periods * (periods - 1);
        double s_y = 0D;
        // sum of the values
        for (int i = 0; i < cycles.size(); i++) {
            Object k = cycles.get(i);
            // A null cycle adds nothing to the sum but still counts in the division by periods.
            if (k == null) {
                continue;
            }
            double value = supplier.value(k);
            if (Double.isNaN(value)) {
                return Double.NaN;
            }
            s_y += value;
        }
        double m = slopeIndicator.compute(pos, supplier, periods);
        // The intercept is extended to x = n, one step past the last index. For values 1 to 5: (15
        // - 1 × 10) / 5 + 1 × 5 = 6. A NaN slope propagates.
        return ((s_y - m * sx) / periods) + m * periods;
    }
}
