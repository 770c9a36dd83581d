/*
 * Computes 2 × EMA minus the EMA of that EMA. The inner EMA is reached through a
 * DoubleExponentialInput, which reads the provider and period that compute stores here.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;

/**
 * Double exponential moving average: {@code 2 * ema - ema(ema)}.
 */
public class DoubleExponential extends WindowIndicator {

    public DoubleExponential(ValueFunction input, SeriesAccessor accessor) {
        super(input, accessor);
        this.firstEma = new EmaIndicator(input, accessor);
        this.secondEma = new EmaIndicator(input, accessor);
    }

    @Override
    public double compute(Object item, ValueFunction clazz, int interval) {
        double result = Double.NaN;

        // These must be set before the EMAs run, because the input object reads them while
        // secondEma.compute is working.
        this.provider = clazz;
        this.period = interval;

        result = 2 * this.input.value(item) - secondEma.compute(item, this.input, interval);

        return result;
    }

    /**
     * Package-private so that DoubleExponentialInput can call it.
     */
    EmaIndicator firstEma;

    private EmaIndicator secondEma;

    int period;

    private DoubleExponentialInput input = new DoubleExponentialInput(this);
}
