/*
 * Chains three EmaIndicator instances, each running over the previous one's output, and returns 3
 * × first − 3 × second + third for the bar. The stage sources read provider and period from this
 * object, so compute stores both before evaluating them.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;

public class TripleExponentialAverage extends WindowIndicator {
  public TripleExponentialAverage(ValueFunction p, final SeriesAccessor seriesAccessor) {
    super(p, seriesAccessor);
    firstEma = new EmaIndicator(p, seriesAccessor);
    secondEma = new EmaIndicator(p, seriesAccessor);
    thirdEma = new EmaIndicator(p, seriesAccessor);
  }

  EmaIndicator firstEma;
  EmaIndicator secondEma;
  private EmaIndicator thirdEma;
  int period;

  @Override
  public double compute(Object timePeriod, ValueFunction p, int periodLength) {
    provider = p;
    period = periodLength; // make sub-sources compute for specified period
    double result = Double.NaN;
    double first = firstEmaSource.value(timePeriod);
    double second = secondEmaSource.value(timePeriod);
    double third = thirdEma.compute(timePeriod, secondEmaSource, periodLength);
    // The weights 3, −3 and 1 add up to 1, so a constant input c gives 3c − 3c + c = c.
    result = -(3d * second) + (3d * first) + third;
    return result;
  }

  /* SOURCES */

  TripleExponentialStage1 firstEmaSource = new TripleExponentialStage1(this);

  private TripleExponentialStage2 secondEmaSource = new TripleExponentialStage2(this);
}
