package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.charts.chart.ValueProvider;

/**
 * Indicators computed at one point over a window of given length.
 */
public abstract class WindowIndicator extends IndicatorBase {
    public WindowIndicator(ValueProvider input, SeriesAccessor accessor) {
        super(input, accessor);
    }

    public abstract double compute(Object item, ValueProvider properties, int interval);
}
