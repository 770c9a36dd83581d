/*
 * Sums the last periodLength values of a provider. With no stored sum for the previous bar, it
 * adds up the whole window. With a stored sum, it adds the new value and drops the value
 * periodLength bars back. Each result is stored under its bar and provider to chain the next step.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.charts.cache.ValueStore;
import CVS.charts.cache.ValueStoreFactory;
import CVS.collections.ObjectListView;

public class RollingSum extends IndicatorBase {
  private ValueStore filter = ValueStoreFactory.create(1);

  public RollingSum(final ValueFunction p, final SeriesAccessor seriesAccessor) {
    super(p, seriesAccessor);
  }

  /* CALCULATION */

  public double rollingSum(Object timePeriod, ValueFunction p, int periodLength) {
    double result = Double.NaN;

    ObjectListView bars = series.toScreenPoint(timePeriod, periodLength);
    // A short window stores nothing, so the next bar falls back to a full sum.
    if (bars.size() < periodLength) {
      return result;
    }

    Object previous = series.getRawValue(timePeriod, -1);
    double lastValue = filter.get(previous, p);
    if (Double.isNaN(lastValue)) {
      double sum = 0d;
      for (int i = 0; i < bars.size(); i++) {
        final Object bar = bars.get(i);
        if (bar == null) continue;
        double value = p.value(bar);
        if (Double.isNaN(value))
          return result;
        sum += value;
      }
      result = sum;
    } else {
      double newValue = p.value(timePeriod);
      if (Double.isNaN(newValue))
        return result;

      // This is the bar leaving the window.
      Object startBar = series.getRawValue(timePeriod, -periodLength);
      double startValue = p.value(startBar);
      if (Double.isNaN(startValue)) return result;

      // For example, a window 1, 2, 3 sums to 6. A new value of 4 with an outgoing value of 1
      // gives 6 + 4 - 1 = 9.
      result = lastValue + newValue - startValue;
    }

    filter.put(timePeriod, p, result);
    return result;
  }
}
