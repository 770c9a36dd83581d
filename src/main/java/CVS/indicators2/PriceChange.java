package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.candle.pattern.LowestLow;
import CVS.collections.ObjectListView;

/**
 * Returns the lowest low over a period, by default taken at the bar
 * before the given one.
 */
public class PriceChange extends WindowIndicator {

    public PriceChange(ValueFunction input, SeriesAccessor accessor) {
        super(input, accessor);
        this.lowest = new LowestLow(accessor);
    }

    /**
     * Computes the lowest low over a given period.
     *
     * @param item     the current data point
     * @param clazz    not used
     * @param period   the number of periods to look back
     * @param previous when false the bar before {@code item} is used, when true {@code item} itself
     * @return the lowest low, or NaN if not enough data
     */
    public double computeAt(Object item, ValueFunction clazz,
                            int period, boolean previous) {
        // Only the point count is checked. The window's contents are not read.
        ObjectListView window = accessor.toScreenPoint(item, period);
        if (window.size() < period) {
            return Double.NaN;
        }

        double result = Double.NaN;

        Object target = item;
        // false shifts the range to end at the bar before item.
        if (!previous) {
            target = accessor.getRawValue(item, -1);
        }

        // The lowest low comes from LowestLow over period bars ending at target.
        return lowest.getLowest(target, period);
    }

    @Override
    public double compute(Object item, ValueFunction clazz, int period) {
        // Default looks back from the bar before item.
        return computeAt(item, clazz, period, false);
    }

    private LowestLow lowest;
}
