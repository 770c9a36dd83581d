/*
 * Computes an exponential average with weight 2 / (periodLength + 1). With no stored result for
 * the previous bar, it seeds from the first non-NaN value in a window of
 * Periods.scale(periodLength) bars and folds in the rest of the window. With a stored result, it
 * takes a single step from it. Each successful result is stored under its bar and provider, so the
 * next bar can continue the chain.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.charts.cache.ValueStore;
import CVS.charts.cache.ValueStoreFactory;
import CVS.collections.ObjectListView;

public class ExponentialMovingAverage extends IndicatorBase {
  private ValueStore filter = ValueStoreFactory.create(1);

  public ExponentialMovingAverage(final ValueFunction p, final SeriesAccessor seriesAccessor) {
    super(p, seriesAccessor);
  }

  /* CALCULATION */

  public double exponentialAverage(Object timePeriod, ValueFunction p, double periodLength) {
    double result = Double.NaN;

    int window = Periods.scale(periodLength);
    ObjectListView bars = series.toScreenPoint(timePeriod, window);
    if (bars.size() == 0) {
      return result;
    }

    Object previous = series.getRawValue(timePeriod, -1);
    // The lookup is keyed by the previous raw bar and the same provider, so different providers
    // keep separate chains.
    double lastValue = filter.get(previous, p);
    // For example, periodLength 9 gives a weight of 0.2.
    double weight = 2d / (periodLength + 1d);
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
      // If the window holds no non-NaN value, there is nothing to seed from and nothing is stored.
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
          // A NaN after the seed returns without storing, so the next bar seeds again.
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
      // For example, a stored 10, a value of 15 and weight 0.2 give 10 * 0.8 + 15 * 0.2 = 11.
      result = lastValue * (1d - weight) + value * weight;
    }

    filter.put(timePeriod, p, result);
    return result;
  }
}
