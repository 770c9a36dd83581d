/*
 * Returns the simple moving average of the clazz values over period. The multiplier passed to
 * bandAt, which compute sets to 2, has no effect on the result.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;

public class MiddleBandIndicator extends WindowIndicator {
    public MiddleBandIndicator(ValueFunction input, SeriesAccessor accessor) {
        super(input, accessor);

        this.filter = new SimpleMovingAverage(input, accessor);
    }

    public double bandAt(Object item, ValueFunction clazz, int period, double multiplier) {
        return this.filter.compute(item, clazz, period);
    }

    @Override
    public double compute(Object item, ValueFunction clazz, int period) {
        return bandAt(item, clazz, period, 2);
    }

    private SimpleMovingAverage filter;
}
