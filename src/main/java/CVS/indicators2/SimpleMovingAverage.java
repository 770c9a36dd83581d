/*
 * Averages the last periodLength values of a provider. With no stored average for the previous
 * bar, it sums the whole window. With a stored average, it adds the change (new minus outgoing)
 * divided by the period. Each result is stored under its bar and provider, so consecutive bars
 * take the cheap path.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.charts.cache.ValueStore;
import CVS.charts.cache.ValueStoreFactory;
import CVS.collections.ObjectListView;

public class SimpleMovingAverage extends WindowIndicator {
  private ValueStore filter = ValueStoreFactory.create(1);

  public SimpleMovingAverage(final ValueFunction p, final SeriesAccessor seriesAccessor) {
    super(p, seriesAccessor);
  }

  /* CALCULATION */

  @Override
  public double compute(Object timePeriod, ValueFunction p, int periodLength) {
    double result = Double.NaN;

    ObjectListView bars = series.toScreenPoint(timePeriod, periodLength);
    // A short window returns NaN without storing anything.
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
        // A NaN anywhere in the window returns NaN and breaks the chain, so the next bar
        // recomputes in full.
        if (Double.isNaN(value))
          return result;
        sum += value;
      }
      result = sum / periodLength;
    } else {
      double newValue = p.value(timePeriod);
      if (Double.isNaN(newValue))
        return result;

      // The bar periodLength back is the value dropping out of the window.
      Object startBar = series.getRawValue(timePeriod, -periodLength);
      double startValue = p.value(startBar);
      if (Double.isNaN(startValue)) return result;
      double diff = (newValue - startValue) / periodLength;

      // For example, the average of 1, 2, 3 is 2. A new value of 4 with an outgoing 1 gives 2 + (4
      // - 1) / 3 = 3.
      result = lastValue + diff;
    }

    filter.put(timePeriod, p, result);
    return result;
  }

}
