/*
 * Averages the absolute distance of the last periodLength values from an average that the caller
 * supplies. It returns NaN when the window is short or holds any NaN.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

public class MeanAbsoluteDeviation extends IndicatorBase {
  public MeanAbsoluteDeviation(final ValueFunction p, final SeriesAccessor seriesAccessor) {
    super(p, seriesAccessor);
  }

  /* CALCULATION */

  public double deviationAround(Object timePeriod, ValueFunction p, int periodLength,
      double averageValue) {
    double result = Double.NaN;

    ObjectListView bars = series.toScreenPoint(timePeriod, periodLength);
    if (bars.size() < periodLength) {
      return result;
    }
    double sum = 0;
    for (int i = 0; i < bars.size(); i++) {
      final Object bar = bars.get(i);
      if (bar == null)
        continue;
      double value = p.value(bar);
      if (Double.isNaN(value))
        return result;
      sum += Math.abs(value - averageValue);
    }

    // The sum is divided by periodLength even when null bars were skipped. For example, values 2,
    // 4, 6 around 4 give 4 / 3 ≈ 1.33.
    result = sum / periodLength;
    return result;
  }
}
