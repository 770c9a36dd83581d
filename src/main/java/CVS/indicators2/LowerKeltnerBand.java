/*
 * Computes a lower band as an EMA middle minus half a width. The width is multiplier × middle ×
 * the standard deviation, over slowPeriod, of the ratio that LowerKeltnerInput produces. That
 * input reads window and stdDevPeriod from this object, so computeWithPeriod stores them before it
 * evaluates anything.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.candle.pattern.HighestHigh;
import CVS.candle.pattern.LowestLow;

public class LowerKeltnerBand extends WindowIndicator {

    public LowerKeltnerBand(ValueFunction input, SeriesAccessor accessor) {
        super(input, accessor);
        this.highest = new HighestHigh(accessor);
        this.lowest = new LowestLow(accessor);
        this.ema = new EmaIndicator(input, accessor);
        this.standardDeviation = new StandardDeviation(this.input, accessor);
    }

    public double computeWithPeriod(Object item, ValueFunction clazz, int period,
                                    int fastPeriod, double multiplier, int slowPeriod) {
        this.window = period;
        this.stdDevPeriod = slowPeriod;
        double result = Double.NaN;
        double middle = ema.compute(item, clazz, period);
        // Example: middle 100, deviation 0.05 and multiplier 2.7 give a width of 13.5, so the band
        // is 100 − 6.75 = 93.25.
        double stdDeviation = standardDeviation.stdDev(item, this.input, slowPeriod) * multiplier * middle;
        if (Double.isNaN(middle)) {
            return result;
        }
        result = middle - (stdDeviation / 2);
        return result;
    }

    @Override
    public double compute(Object item, ValueFunction clazz, int period) {
        // Fixed arguments 13, 2.7 and 100 fill fastPeriod, multiplier and slowPeriod.
        return computeWithPeriod(item, clazz, period, 13, 2.7, 100);
    }

    HighestHigh highest;
    LowestLow lowest;

    EmaIndicator ema;
    private StandardDeviation standardDeviation;

    int window;
    int stdDevPeriod;
    private LowerKeltnerInput input = new LowerKeltnerInput(this);
}
