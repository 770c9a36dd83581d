package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;

/**
 * Returns the EMA of the input over the second period argument; the other
 * arguments are not used.
 */
public class EnvelopeSmoother extends WindowIndicator {

    public EnvelopeSmoother(ValueFunction input, SeriesAccessor accessor) {
        super(input, accessor);
        this.ema = new EmaIndicator(input, accessor);
    }

    public double computeWithPeriod(Object item, ValueFunction clazz, int multiple,
                                    int period, double percent, int shift) {
        return ema.compute(item, clazz, period);
    }

    @Override
    public double compute(Object item, ValueFunction clazz, int period) {
        // The caller's period lands in multiple, which is ignored. The EMA runs over 13.
        return computeWithPeriod(item, clazz, period, 13, 2.7, 100);
    }

    private EmaIndicator ema;
}
