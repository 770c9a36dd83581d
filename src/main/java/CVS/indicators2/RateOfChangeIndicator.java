package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;

/**
 * Return the rate of change in percent compared to the value a number of periods before.
 */
public class RateOfChangeIndicator extends IndicatorBase {
    /**
     * Creates a new instance initialized with the given value supplier and the chart layer reference with the
     * data the rate of change should be calculated for.
     *
     * @param values
     *            The value supplier to calculate the rate of change for.
     * @param layer
     *            The chart layer reference with the metadata.
     */
    public RateOfChangeIndicator(ValueFunction values, SeriesAccessor layer) {
        super(values, layer);
    }

    /**
     * Calculate the change in value between periods in percent.
     *
     * @param pos
     *            The position.
     * @param supplier
     *            The value supplier.
     * @param periods
     *            The number of periods to look back.
     * @return {@link Double#NaN} if a value could not be resolved, 0 if the earlier value is 0, otherwise the
     *         change in percent.
     */
    public double compute(Object pos, ValueFunction supplier, int periods) {
        // A missing position that many periods back gives NaN.
        Object past = dataSet.getRawValue(pos, -periods);
        if (past == null) {
            return Double.NaN;
        }
        double base = supplier.value(past);
        if (Double.isNaN(base)) {
            return Double.NaN;
        }
        // A zero base returns 0 instead of dividing.
        if (Double.compare(base, 0D) == 0D) {
            return 0D;
        }
        double current = supplier.value(pos);
        if (Double.isNaN(current)) {
            return Double.NaN;
        }
        // A base of 50 and a current value of 55 give 10 percent.
        return (((current / base) - 1) * 100D);
    }
}
