/*
 * Averages a provider over windows of periodLength bars, anchored at a bar found by scanning from
 * series.getLast(). A bar in the last slot of that anchored window gets a plain mean, and a bar in
 * an earlier slot gets NaN. A bar outside the window is computed from the mean of the window
 * ending at its previous bar.
 */
package CVS.indicators2;

import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

public class CumulativeAverage extends WindowIndicator {
  public CumulativeAverage(final ValueFunction p, final SeriesAccessor seriesAccessor) {
    super(p, seriesAccessor);
  }

  /* CALCULATION */

  /** Find the first bar with a value. */
  private Object firstValidBar(ValueFunction p) {
    // The scan starts at getLast() and steps with getValue(t, 1) until p gives a non-NaN value. A
    // null step ends the scan, and compute then returns NaN.
    Object timePeriod = series.getLast();
    double v = p.value(timePeriod);
    while (Double.isNaN(v)) {
      timePeriod = series.getValue(timePeriod, 1);
      if (timePeriod == null)
        break;
      v = p.value(timePeriod);
    }
    return timePeriod;
  }

  @Override
  public double compute(Object timePeriod, ValueFunction p, int periodLength) {
    double result = Double.NaN;
    Object t = firstValidBar(p);
    if (t == null) {
      return result;
    }
    ObjectListView bars = series.toPoint(t, periodLength);
    int i = bars.indexOf((PriceBar) timePeriod);
    if (i >= 0) {
      // Only the final slot of the window gets a mean: with periodLength 3, that is index 2.
      if (i == periodLength - 1) {
        double sum = 0;
        for (int j = 0; j < bars.size(); j++) {
          final Object bar = bars.get(j);
          if (bar == null) continue;
          double value = p.value(bar);
          // Any NaN inside the window voids the whole result.
          if (Double.isNaN(value)) return result;
          sum += value;
        }
        result = sum / periodLength;
      }
    } else {
      // Later bars: average the window ending at the previous bar, then replace one average's
      // worth of the sum with this bar's value.
      double sum = 0;
      bars = series.toScreenPoint(series.getRawValue(timePeriod, -1), periodLength);
      for (int j = 0; j < bars.size(); j++) {
        final Object bar = bars.get(j);
        if (bar == null) continue;
        double value = p.value(bar);
        if (Double.isNaN(value)) return result;
        sum += value;
      }
      // For example, with period 3 and previous values 3, 6, 9, the sum is 18 and the average 6. A
      // new value of 12 gives (18 - 6 + 12) / 3 = 8.
      double previousAverage = sum / periodLength;
      double newValue = p.value(timePeriod);
      if (Double.isNaN(newValue)) return Double.NaN;
      sum -= previousAverage;
      sum += newValue;
      result = sum / periodLength;
    }

    return result;
  }
}
