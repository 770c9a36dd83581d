/*
 * Computes a smoothed average of downward moves in the values a ValueFunction supplies, mirroring
 * AverageGain with falls in place of rises. Results are cached per point and provider in a
 * ValueStore. A cached result for the previous point allows a single smoothing step; without one,
 * the method seeds a plain mean of losses after the first usable point and smooths forward through
 * the rest of the window.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.charts.cache.ValueStore;
import CVS.charts.cache.ValueStoreFactory;
import CVS.collections.ObjectListView;

public class AverageLoss extends WindowIndicator {

    private ValueStore cache;

    public AverageLoss(ValueFunction input, SeriesAccessor accessor) {
        super(input, accessor);
        this.cache = ValueStoreFactory.create(1);
    }

    @Override
    public double compute(Object input, ValueFunction clazz, int period) {
        int screenpoints = Periods.scale(period);
        ObjectListView window = accessor.toScreenPoint(input, screenpoints);
        // A seed of period differences needs period + 1 points; with fewer the result is NaN and
        // nothing is stored.
        if (window.size() < period + 1) {
            return Double.NaN;
        }

        // A NaN read back for the prior point sends the code into the full rebuild.
        Object previous = accessor.getRawValue(input, -1);
        double previousValue = cache.get(previous, clazz);

        double result;

        if (Double.isNaN(previousValue)) {
            // Finds the first non-null, non-NaN point; if there is none, the result is NaN.
            int start = 0;
            while (start < window.size()) {
                Object item = window.get(start);
                if (item != null && !Double.isNaN(clazz.value(item)))
                    break;
                start++;
            }
            if (start == window.size()) {
                return Double.NaN;
            }

            int end = start + period;

            if (end >= window.size()) {
                return Double.NaN;
            }

            double avg = 0;

            // Rises count as zero loss. Example, period 2 over 20, 18, 19: losses 2 and 0, so the
            // seed is 1.0.
            for (int k = 0; k < period; k++) {
                Object current = window.get(end - period + k);
                Object next = window.get(end - period + k + 1);
                if (current == null || next == null)
                    return Double.NaN;

                double currentClose = clazz.value(current);

                double nextClose = clazz.value(next);

                if (Double.isNaN(currentClose) || Double.isNaN(nextClose))
                    return Double.NaN;

                if (Double.compare(currentClose, nextClose) > 0)
                    avg += currentClose - nextClose;
            }

            avg = avg / period;

            // Each later step gives avg = (avg * (period - 1) + loss) / period; after the example,
            // a next value of 17 gives (1.0 * 1 + 2) / 2 = 1.5. A null or NaN in any pair returns
            // NaN.
            for (int i = end + 1; i < window.size(); i++) {
                Object current = window.get(i - 1);
                Object next = window.get(i);
                if (current == null || next == null)
                    return Double.NaN;

                double currentClose = clazz.value(current);

                double nextClose = clazz.value(next);

                if (Double.isNaN(currentClose) || Double.isNaN(nextClose))
                    return Double.NaN;

                avg = (avg * (period - 1) + (Double.compare(currentClose, nextClose) > 0 ? currentClose - nextClose : 0)) / period;

            }
            result = avg;
        } else {
            double prevItem = clazz.value(previous);
            double currentItem = clazz.value(input);

            if (Double.isNaN(prevItem) || Double.isNaN(currentItem))
                return Double.NaN;

            double avg = 0;

            if (Double.compare(prevItem, currentItem) > 0)
                avg += prevItem - currentItem;

            // Example: period 14, a cached 2.0 and values 50 then 47 give (2.0 * 13 + 3) / 14 ≈
            // 2.071.
            result = ((previousValue * (period - 1)) + avg) / period;
        }

        // Storing the result keeps the next call on the fast path.
        cache.put(input, clazz, result);
        return result;
    }
}
