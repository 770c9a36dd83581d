/*
 * Builds an upper band as a HalfPeriodAverage of the provider plus twice the population deviation
 * of bar-to-bar changes around their simple moving average. UpperBandChange produces those
 * changes. compute stores the period for stdDeviation, so stdDeviation relies on a prior compute
 * call.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

public class UpperBand extends WindowIndicator {
  private HalfPeriodAverage middleAverage;
  private SimpleMovingAverage changeAverage;
  private int period;

  public UpperBand(final ValueFunction p, final SeriesAccessor seriesAccessor) {
    super(p, seriesAccessor);
    middleAverage = new HalfPeriodAverage(p, seriesAccessor);
    // changeSource is set by its field initializer before this line runs, so the averager receives
    // a non-null source.
    changeAverage = new SimpleMovingAverage(changeSource, seriesAccessor);
  }

  private UpperBandChange changeSource = new UpperBandChange(this);

  /* CALCULATION */

  @Override
  public double compute(Object timePeriod, ValueFunction p, int periodLength) {
    period = periodLength;

    double result = Double.NaN;
    double middle = middleAverage.compute(timePeriod, p, periodLength);
    if (Double.isNaN(middle)) return result;
    // If the middle or the width is NaN, no band value is produced.
    double stdDev = stdDeviation(timePeriod);
    if (Double.isNaN(stdDev)) return result;
    result = middle + stdDev;
    return result;
  }

  public double stdDeviation(Object timePeriod) {
    double result = Double.NaN;
    final double average = changeAverage.compute(timePeriod, changeSource, period);
    if (Double.isNaN(average)) return result;

    ObjectListView bars = series.toScreenPoint(timePeriod, period);
    if (bars.size() < period) {
      return result;
    }
    double sum = 0;
    for (int i = 0; i < bars.size(); i++) {
      final Object bar = bars.get(i);
      if (bar == null) continue;
      double value = changeSource.value(bar);
      if (Double.isNaN(value)) return result;
      final double pow = Math.pow(value - average, 2d);
      if (Double.isNaN(pow)) return result;
      sum += pow;
    }

    // For example, changes 2, 0, 2, 0 average 1. Every squared deviation is 1, so the width is 2 *
    // sqrt(4 / 4) = 2.
    result = 2d * Math.sqrt(sum / period);
    return result;
  }
}
