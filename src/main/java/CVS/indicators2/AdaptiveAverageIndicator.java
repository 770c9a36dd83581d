package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.charts.cache.ValueStore;
import CVS.charts.cache.ValueStoreFactory;
import CVS.collections.ObjectListView;

/**
 * Calculates the Kaufman adaptive moving average value for a group of consecutive element values.
 */
public class AdaptiveAverageIndicator extends WindowIndicator {
    /**
     * A cache with the previously calculated results.
     */
    private ValueStore cache = ValueStoreFactory.create(1);

    /**
     * Creates a new instance initialized with the given value supplier and the chart layer reference with the
     * data the moving average should be calculated for.
     *
     * @param values
     *            The value supplier.
     * @param layer
     *            The component providing charting data.
     */
    public AdaptiveAverageIndicator(ValueFunction values, SeriesAccessor layer) {
        super(values, layer);
    }

    /**
     * Return an adaptive moving average value with a fast period of 2 and a slow period of 30.
     * <p>
     * The new average is calculated as previous average + SC x (current value - previous average) where SC is
     * the squared smoothing constant derived from the efficiency ratio and the fast and slow periods.
     *
     * @param pos
     *            The cycle position.
     * @param supplier
     *            The value supplier.
     * @param periods
     *            The number of periods to calculate the average for.
     * @return The adaptive moving average value.
     */
    @Override
    public double compute(Object pos, ValueFunction supplier, int periods) {
        // Periods 2 and 30 give smoothing constants of 2/3 and 2/31.
        return computeAdaptive(pos, supplier, periods, 2, 30);
    }

    /**
     * Return an adaptive moving average value with configurable fast and slow periods.
     *
     * @param pos
     *            The cycle position.
     * @param supplier
     *            The value supplier.
     * @param periods
     *            The number of periods to calculate the average for.
     * @param fastPeriod
     *            The period of the fast smoothing constant.
     * @param slowPeriod
     *            The period of the slow smoothing constant.
     * @return The adaptive moving average value.
     * @see #compute(Object, ValueFunction, int)
     */
    public double computeAdaptive(Object pos, ValueFunction supplier, int periods, int fastPeriod,
            int slowPeriod) {
        // scale the periods to obtain the window size
        int window = Periods.scale(periods);
        ObjectListView cycles = dataSet.toScreenPoint(pos, window);
        // More than periods cycles are needed, because each ratio looks back periods steps from
        // the current cycle.
        if (cycles.size() <= periods) {
            return Double.NaN;
        }
        // obtain the previous value
        Object prevPos = dataSet.getRawValue(pos, -1);
        double avg = cache.get(prevPos, supplier);
        // NaN means no cached result at the previous position, so the average is rebuilt over the
        // window.
        if (Double.isNaN(avg)) {
            // find the cycle holding the (periods + 1)-th value
            int start = 0;
            // Counts only non null cycles with a non NaN value. The loop stops at the cycle
            // holding the (periods + 1)-th such value.
            for (int count = 0; start < cycles.size(); start++) {
                // skip any missing cycles and missing values
                Object c = cycles.get(start);
                if (c != null) {
                    if (!Double.isNaN(supplier.value(c))) {
                        count++;
                    }
                    if (count == periods + 1) {
                        break;
                    }
                }
            }
            Object c = cycles.get(start);
            if (c == null) {
                return Double.NaN;
            }
            // The seed starts from the value just before that cycle and moves it toward that
            // cycle's value by the smoothing constant.
            double curAvg = supplier.value(cycles.get(start - 1));
            curAvg += smoothing(cycles, supplier, start - periods, start, periods, fastPeriod, slowPeriod)
                    * (supplier.value(c) - curAvg);
            double s = curAvg;
            // apply the adaptive smoothing over the remaining cycles
            for (int i = start + 1; i < cycles.size(); i++) {
                c = cycles.get(i);
                if (c == null) {
                    continue;
                }
                double m = supplier.value(c);
                // After seeding, a NaN value makes the whole result NaN.
                if (Double.isNaN(m)) {
                    return Double.NaN;
                }
                // apply the smoothing factor
                curAvg = s + smoothing(cycles, supplier, i - periods, i, periods, fastPeriod, slowPeriod)
                        * (m - s);
                s = curAvg;
            }
            avg = curAvg;
        } else {
            // The one step update takes its ratio over the last periods + 1 cycles of the window.
            double curAvg = supplier.value(pos);
            if (Double.isNaN(curAvg)) {
                return Double.NaN;
            }
            // derive partial result
            avg = avg + smoothing(cycles, supplier, cycles.size() - 1 - periods, cycles.size() - 1, periods,
                    fastPeriod, slowPeriod) * (curAvg - avg);
        }
        // add to cache
        cache.put(pos, supplier, avg);
        return avg;
    }

    /**
     * Calculate the squared smoothing constant for a range of cycles, given a fast and a slow period.
     *
     * @param cycles
     *            The cycle set to calculate the ratio for.
     * @param supplier
     *            The cycle value supplier.
     * @param pos
     *            The index of the first cycle of the range.
     * @param startCycle
     *            The index of the last cycle of the range.
     * @param periods
     *            The period count.
     * @param min
     *            The fast period.
     * @param max
     *            The slow period.
     * @return The smoothing factor for the current cycle and number of periods.
     */
    private double smoothing(ObjectListView cycles, ValueFunction supplier, int pos, int startCycle,
            int periods, int min, int max) {
        // sum the absolute changes
        double z = 0f;
        // z is the sum of absolute changes between neighbours from pos to startCycle.
        double curAvg = supplier.value(cycles.get(pos));
        for (int i = pos + 1; i <= startCycle; i++) {
            double val = supplier.value(cycles.get(i));
            z += Math.abs(val - curAvg);
            curAvg = val;
        }
        // Also catches NaN. The small floor keeps the division below finite when nothing moved.
        if (!(z > 0D)) {
            z = 0.0001D;
        }
        // The net change is measured from pos, the same range used for z, so the ratio
        // stays between 0 and 1.
        double val = supplier.value(cycles.get(pos));
        // kaufman efficiency ratio
        double ef = Math.abs(supplier.value(cycles.get(startCycle)) - val) / z;
        // Periods 2 and 30 give 0.667 and 0.0645. The squared result ranges from about 0.0042 at
        // ratio 0 to about 0.444 at ratio 1.
        double erf = 2.0 / (min + 1.0);
        double esf = 2.0 / (max + 1.0);
        return Math.pow((ef * (erf - esf) + esf), 2D);
    }
}
