package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

/**
 * Detects crossover events between two indicator series.
 * <p>
 * A crossover occurs when the first value line moves from below to above
 * the second value line between the first and second point of the window.
 * </p>
 */
public class CrossoverSignal extends IndicatorBase {

    /**
     * Constructs a CrossoverSignal indicator.
     *
     * @param x unused
     * @param y unused
     * @param accessor chart series accessor to access price data
     */
    public CrossoverSignal(ValueFunction x, ValueFunction y, SeriesAccessor accessor) {
        // x and y are not kept. They are passed to each crossover call.
        super(null, accessor);
    }

    /**
     * Detects a bullish crossover between x and y at the given point.
     * <p>
     * Returns {@code 1.0} if x is at or below y at the first point of the
     * two-point window and above y at the second.
     * Returns {@code 0.0} if no crossover occurs.
     * </p>
     *
     * @param index current data point
     * @param x     first indicator series
     * @param y     second indicator series
     * @return 1.0 for crossover, 0.0 otherwise, NaN with fewer than two points
     */
    public double crossover(Object index, ValueFunction x, ValueFunction y) {
        // Only two points are compared: the first and second in window order.
        int period = 2;
        ObjectListView window = accessor.toScreenPoint(index, period);
        if (window.size() < period) {
            return Double.NaN;
        }

        Object first = window.get(0);
        Object second = window.get(1);

        // <= lets touching count as below, and strict > requires x to end above y. Example: 1 vs
        // 1, then 2 vs 1.5, gives 1.0.
        if (x.value(first) <= y.value(first) && x.value(second) > y.value(second)) {
            return 1.0;
        }

        // Also returned for a downward cross or when the lines stay apart.
        return 0;
    }
}
