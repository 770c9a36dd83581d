package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

/**
 * Midpoint between the highest high and the lowest low over a period.
 */
public class BlendedChange extends WindowIndicator {

    public BlendedChange(ValueFunction input, SeriesAccessor accessor) {
        super(input, accessor);
        // rateOfChange supplies the highest high and priceChange the lowest low.
        this.rateOfChange = new RateOfChange(input, accessor);
        this.priceChange = new PriceChange(input, accessor);
    }

    /**
     * Computes the midpoint of the highest high and the lowest low over a given period.
     *
     * @param item     the current data point
     * @param clazz    the value provider passed on to both parts
     * @param period   the number of periods to look back
     * @param previous when false the bar before {@code item} is used, when true {@code item} itself
     * @return the midpoint, or NaN if not enough data
     */
    public double computeAt(Object item, ValueFunction clazz,
                            int period, boolean previous) {
        // Each part repeats this check, but returning early here avoids calling them.
        ObjectListView window = accessor.toScreenPoint(item, period);
        if (window.size() < period) {
            return Double.NaN;
        }
        // Both parts use the same target bar. Example: high 110 and low 90 give 100. A NaN from
        // either part gives NaN.
        return (rateOfChange.computeAt(item, clazz, period, previous) + priceChange.computeAt(item, clazz, period, previous)) / 2;
    }

    @Override
    public double compute(Object item, ValueFunction clazz, int period) {
        // Default looks back from the bar before item.
        return computeAt(item, clazz, period, false);
    }

    private RateOfChange rateOfChange;

    private PriceChange priceChange;
}
