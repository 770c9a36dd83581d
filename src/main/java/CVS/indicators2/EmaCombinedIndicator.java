package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.candle.pattern.TrueRangeIndicator;

/**
 * An exponential moving average plus a multiple of the average true range.
 */
public class EmaCombinedIndicator extends WindowIndicator {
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
    private SourceAdapterTwo source = new SourceAdapterTwo(this);

    /**
     * Creates a new instance initialized with the given value supplier and the chart layer reference with the data
     * the moving average should be calculated for.
     *
     * @param values
     *            The value supplier to calculate the sum for.
     * @param layer
     *            The chart layer reference.
     */
    public EmaCombinedIndicator(ValueFunction values, SeriesAccessor layer) {
        super(values, layer);
        trueRange = new TrueRangeIndicator(layer);
        fastEma = new EmaIndicator(values, layer);
        // The true range EMA is given the true range as its default provider. compute still passes
        // the adapter as the supplier.
        slowEma = new EmaIndicator(trueRange, layer);
    }

    /**
     * Calculate the moving average plus a multiple of the average true range.
     *
     * @param pos
     *            The cycle starting position.
     * @param supplier
     *            The cycle value supplier.
     * @param emaPeriods
     *            The exponential moving average period time frame.
     * @param strength
     *            The number of periods the average true range is calculated for.
     * @param outerPeriods
     *            The multiplier of the average true range.
     * @return The moving average plus the multiplied average true range.
     */
    public double combinedAt(Object pos, ValueFunction supplier, int emaPeriods, int strength,
            double outerPeriods) {
        // outerPeriods is the multiplier and strength is the true range period count. For example,
        // an EMA of 100 plus 2 times 1.5 gives 103. A NaN from either EMA propagates.
        return (fastEma.compute(pos, supplier, emaPeriods) + outerPeriods
                * slowEma.compute(pos, source, strength));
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
     */
    @Override
    public double compute(Object pos, ValueFunction supplier, int periods) {
        // Always uses 10 true range periods and a multiplier of 2.
        return combinedAt(pos, supplier, periods, 10, 2D);
    }
}
