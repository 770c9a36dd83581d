package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.candle.pattern.TrueRangeIndicator;

/**
 * An exponential moving average minus a multiple of the average true range.
 */
public class EmaDifferenceIndicator extends WindowIndicator {
    /**
     * Computation of the true range.
     */
    TrueRangeIndicator trueRange;
    /**
     * EMA calculator for the values.
     */
    private EmaIndicator fastEma;
    /**
     * EMA calculator for the true range.
     */
    private EmaIndicator slowEma;
    /**
     * Adapter that provides the true range values.
     */
    private SourceAdapter source = new SourceAdapter(this);

    /**
     * Creates a new instance initialized with the given value supplier and the chart layer reference with the data
     * the moving average should be calculated for.
     *
     * @param values
     *            The value supplier to calculate the difference for.
     * @param layer
     *            The chart layer reference.
     */
    public EmaDifferenceIndicator(ValueFunction values, SeriesAccessor layer) {
        super(values, layer);
        // The true range EMA is given the true range as its default provider. compute still passes
        // the adapter as the supplier.
        trueRange = new TrueRangeIndicator(layer);
        fastEma = new EmaIndicator(values, layer);
        slowEma = new EmaIndicator(trueRange, layer);
    }

    /**
     * Calculate the moving average minus a multiple of the average true range.
     *
     * @param pos
     *            The cycle starting position.
     * @param supplier
     *            The cycle value supplier.
     * @param periods
     *            The period count.
     * @param volatilityPeriods
     *            The number of periods the average true range is calculated for.
     * @param atr
     *            The multiplier of the average true range.
     * @return The moving average minus the multiplied average true range.
     */
    public double differenceAt(Object pos, ValueFunction supplier, int periods, int volatilityPeriods,
            double atr) {
        // A NaN from either EMA propagates. For example, an EMA of 100 with an average true range
        // of 1.5 and a multiplier of 2 gives 97.
        return (fastEma.compute(pos, supplier, periods)
                - atr * slowEma.compute(pos, source, volatilityPeriods));
    }

    /**
     * Default implementation using 10 true range periods and a multiplier of 2.
     *
     * @param pos
     *            The chart value id.
     * @param supplier
     *            The chart value store to use in the calculation.
     * @param periods
     *            The amount of periods to cycle in the series.
     * @return The calculated value.
     * @see #differenceAt(Object, ValueFunction, int, int, double)
     */
    @Override
    public double compute(Object pos, ValueFunction supplier, int periods) {
        // Always uses 10 true range periods and a multiplier of 2.
        return differenceAt(pos, supplier, periods, 10, 2D);
    }
}
