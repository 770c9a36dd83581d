/*
 * Computes the population standard deviation of the last periodLength values around their simple
 * moving average. It returns NaN when the window is short or holds any NaN.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

public class StandardDeviation extends IndicatorBase {
  private SimpleMovingAverage averager;

  public StandardDeviation(final ValueFunction p, final SeriesAccessor seriesAccessor) {
    super(p, seriesAccessor);
    averager = new SimpleMovingAverage(p, seriesAccessor);
  }

  /* CALCULATION */

  public double stdDev(Object timePeriod, ValueFunction p, int periodLength) {
    double result = Double.NaN;

    ObjectListView bars = series.toScreenPoint(timePeriod, periodLength);
    if (bars.size() < periodLength) {
      return result;
    }
    // The average is not checked here, but a NaN carries through pow and sqrt, so the result is
    // then NaN too.
    double average = averager.compute(timePeriod, p, periodLength);
    double sum = 0;
    for (int i = 0; i < bars.size(); i++) {
      final Object bar = bars.get(i);
      if (bar == null) continue;
      double value = p.value(bar);
      if (Double.isNaN(value)) return result;
      sum += Math.pow(value - average, 2d);
    }

    // For example, values 2, 4, 6 around 4 give sqrt(8 / 3) ≈ 1.63.
    result = Math.sqrt(sum / periodLength);
    return result;
  }
}
