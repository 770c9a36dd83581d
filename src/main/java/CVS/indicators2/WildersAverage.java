/*
 * Computes Wilder's smoothing with weight 1 / periodLength. Without a stored result for the
 * previous bar, it seeds from the first non-NaN value in a window of Periods.scale(periodLength)
 * bars and folds in the rest of the window. Otherwise it takes one step from the stored result,
 * then stores the new value for the next bar.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.charts.cache.ValueStore;
import CVS.charts.cache.ValueStoreFactory;
import CVS.collections.ObjectListView;

/** J. Welles Wilder. */
public class WildersAverage extends WindowIndicator {
  private ValueStore filter = ValueStoreFactory.create(1);

  public WildersAverage(final ValueFunction p, final SeriesAccessor seriesAccessor) {
    super(p, seriesAccessor);
  }

  /* CALCULATION */

  @Override
  public double compute(Object timePeriod, ValueFunction p, int periodLength) {
    double result = Double.NaN;

    int window = Periods.scale(periodLength);
    ObjectListView bars = series.toScreenPoint(timePeriod, window);
    if (bars.size() == 0) {
      return result;
    }

    Object previous = series.getRawValue(timePeriod, -1);
    double lastValue = filter.get(previous, p);
    // A period of 14 gives about 0.071, a slower decay than the exponential weight 2 / 15.
    double weight = 1d / periodLength;
    if (Double.isNaN(lastValue)) {
      int i = 0;
      for (i = 0; i < bars.size(); i++) {
        Object bar = bars.get(i);
        if (bar != null) {
          double value = p.value(bar);
          if (!Double.isNaN(value)) {
            lastValue = value;
            break;
          }
        }
      }
      // If no bar in the window has a value, the result is NaN and nothing is stored.
      if (i == bars.size())
        return result;

      Object bar = bars.get(i);
      if (bar == null)
        return result;

      result = p.value(bar);
      lastValue = result;
      for (int j = i + 1; j < bars.size(); j++) {
        bar = bars.get(j);
        if (bar != null) {
          double value = p.value(bar);
          if (Double.isNaN(value))
            return Double.NaN;
          lastValue = result;
          result = lastValue * (1d - weight) + value * weight;
          lastValue = result;
        }
      }
    } else {
      double value = p.value(timePeriod);
      if (Double.isNaN(value))
        return result;
      // For example, with period 4, a stored 10 and a value of 14 give 10 * 0.75 + 14 * 0.25 = 11.
      result = lastValue * (1d - weight) + value * weight;
    }

    filter.put(timePeriod, p, result);
    return result;
  }
}
