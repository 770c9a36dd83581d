/*
 * Averages an average: the outer averager runs over HalfPeriodSource, which runs the same averager
 * over the provider. Both passes use ceil((periodLength + 1) / 2) bars.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;

public class HalfPeriodAverage extends WindowIndicator {
  public HalfPeriodAverage(final ValueFunction p, final SeriesAccessor seriesAccessor) {
    super(p, seriesAccessor);
    averager = new SimpleMovingAverage(p, seriesAccessor);
    length = 0;
  }

  SimpleMovingAverage averager;
  int length;

  @Override
  public double compute(Object timePeriod, ValueFunction p, int periodLength) {
    double result = Double.NaN;
    // For example, period 9 gives 5 and period 10 gives 6.
    length = (int) Math.ceil((periodLength + 1) * 0.5d);
    // The provider and length are stored before the call, because HalfPeriodSource reads them back
    // from this object.
    provider = p;
    result = averager.compute(timePeriod, source, length);
    return result;
  }

  /* source */

  private HalfPeriodSource source = new HalfPeriodSource(this);
}
