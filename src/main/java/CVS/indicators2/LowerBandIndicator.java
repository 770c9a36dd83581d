/*
 * Computes a lower band: a moving average minus multiplier times the spread of the clazz values
 * around that average. The average comes from LowerBandInput, which reads filter, period and the
 * provider field from this object.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

public class LowerBandIndicator extends WindowIndicator {
    public LowerBandIndicator(ValueFunction input, SeriesAccessor accessor) {
        super(input, accessor);

        this.filter = new SimpleMovingAverage(input, accessor);
    }

    int period;

    public double bandAt(Object item, ValueFunction clazz, int period, double multiplier) {
        // Stored first because input.value reads it when the average is evaluated.
        this.period = period;
        ObjectListView window = accessor.toScreenPoint(item, period);
        if (window.size() < period) {
            return Double.NaN;
        }

        double sumOfSquares = 0;
        double avg = this.input.value(item);
        for (int i = 0; i < window.size(); i++) {
            Object targetItem = window.get(i);
            if (targetItem == null)
                continue;
            double value = clazz.value(targetItem);
            if (Double.isNaN(value))
                return Double.NaN;
            sumOfSquares = sumOfSquares + Math.pow((value - avg), 2);
        }
        // Divides by period even when null points were skipped. Example: values 1, 2, 3, period 3,
        // average 2: the squares sum to 2, stdDev ≈ 0.816, and the band is 2 − 2 × 0.816 ≈ 0.367.
        double stdDev = Math.sqrt(sumOfSquares / period);
        return avg - multiplier * stdDev;
    }

    @Override
    public double compute(Object item, ValueFunction clazz, int period) {
        return bandAt(item, clazz, period, 2);
    }

    SimpleMovingAverage filter;

    private LowerBandInput input = new LowerBandInput(this);
}
