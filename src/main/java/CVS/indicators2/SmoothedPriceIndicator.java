package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;

/**
 * Calculates the exponential moving average (EMA) of the values.
 */
public class SmoothedPriceIndicator extends WindowIndicator {
    /**
     * An EMA calculator.
     */
    private EmaIndicator ema;

    /**
     * Create a new instance initialized with the given value supplier and the chart layer reference with the data
     * the moving average should be calculated for.
     *
     * @param values
     *            The value supplier to calculate the average for.
     * @param layer
     *            The chart layer reference.
     */
    public SmoothedPriceIndicator(ValueFunction values, SeriesAccessor layer) {
        super(values, layer);
        // A separate EMA instance with its own result cache.
        ema = new EmaIndicator(values, layer);
    }

    /**
     * Calculate the smoothed price value.
     *
     * @param pos
     *            The cycle starting position.
     * @param supplier
     *            The cycle value supplier.
     * @param emaPeriods
     *            The exponential moving average period time frame.
     * @param strength
     *            Not used.
     * @param outerPeriods
     *            Not used.
     * @return The exponential moving average.
     */
    public double smoothedAt(Object pos, ValueFunction supplier, int emaPeriods, int strength,
            double outerPeriods) {
        // strength and outerPeriods have no effect, so the result equals the plain EMA.
        return ema.compute(pos, supplier, emaPeriods);
    }

    /**
     * Default implementation returning the exponential moving average of the values.
     *
     * @param pos
     *            The chart value id.
     * @param supplier
     *            The chart value store to use in the calculation.
     * @param periods
     *            The amount of periods to cycle in the series.
     * @return The exponential moving average.
     * @see #smoothedAt(Object, ValueFunction, int, int, double)
     */
    @Override
    public double compute(Object pos, ValueFunction supplier, int periods) {
        // The 10 and 2 passed here do not change the result.
        return smoothedAt(pos, supplier, periods, 10, 2D);
    }
}
