package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;

/**
 * Calculates the lower end of a moving average envelope.
 */
public class BandLowerIndicator extends WindowIndicator {
    /**
     * A simple moving average calculator.
     */
    private SimpleMovingAverage base;

    /**
     * Creates a new instance initialized with the value supplier and the chart layer reference with the data the
     * averaged envelope should be calculated for.
     *
     * @param values
     *            The value supplier to calculate the moving average for.
     * @param layer
     *            The chart layer reference with the metadata.
     */
    public BandLowerIndicator(ValueFunction values, SeriesAccessor layer) {
        super(values, layer);
        // A separate average instance, built on the same values and layer.
        base = new SimpleMovingAverage(values, layer);
    }

    /**
     * Create the lower envelope at the curve by subtracting the percentage difference from the average.
     *
     * @param pos
     *            The cycle starting position.
     * @param supplier
     *            The cycle value supplier.
     * @param periods
     *            The period count.
     * @param percent
     *            The distance of the band from the average in percent.
     * @return The lower envelope value.
     */
    public double bandAt(Object pos, ValueFunction supplier, int periods, double percent) {
        // A NaN average propagates as NaN.
        double avg = base.compute(pos, supplier, periods);
        if (Double.isNaN(avg)) {
            return Double.NaN;
        }
        // An average of 200 at 1 percent gives 198. The band is proportional to the average, so a
        // negative average gives a band above it.
        return avg - avg * percent / 100.0;
    }

    /**
     * Calculate the lower envelope with a default distance of 1 percent.
     *
     * @param pos
     *            The cycle starting position.
     * @param supplier
     *            The chart value store to use in the calculation.
     * @param periods
     *            The amount of periods to cycle in the series.
     * @return The lower envelope value.
     * @see #bandAt(Object, ValueFunction, int, double)
     */
    @Override
    public double compute(Object pos, ValueFunction supplier, int periods) {
        // Always uses a 1 percent distance.
        return bandAt(pos, supplier, periods, 1D);
    }
}
