/*
 * Weights the last periodLength values by position 1 to n, dividing by n(n+1)/2 so the weights add
 * up to one. It returns NaN when the window is short or holds any NaN.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

public class LinearWeightedAverage extends WindowIndicator {
  public LinearWeightedAverage(final ValueFunction p, final SeriesAccessor seriesAccessor) {
    super(p, seriesAccessor);
  }

  @Override
  public double compute(Object timePeriod, ValueFunction p, int periodLength) {
    double result = Double.NaN;

    ObjectListView bars = series.toScreenPoint(timePeriod, periodLength);
    if (bars.size() < periodLength) {
      return result;
    }

    double n = periodLength * (periodLength + 1) / 2d;
    result = 0d;
    for (int i = 0; i < bars.size(); i++) {
      final Object bar = bars.get(i);
      if (bar == null) continue;
      double value = p.value(bar);
      if (Double.isNaN(value)) return Double.NaN;
      // For example, n = 3 with values 1, 2, 3 gives (1 + 4 + 9) / 6 ≈ 2.33.
      result += value * (i + 1d) / n;
    }

    return result;
  }
}
