/*
 * Abstract base for indicators that compute one double per item from a value provider and an
 * integer interval.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;

public abstract class WindowIndicator extends IndicatorBase {
    public WindowIndicator(ValueFunction input, SeriesAccessor accessor) {
        super(input, accessor);
    }

    public abstract double compute(Object item, ValueFunction properties, int interval);
}
