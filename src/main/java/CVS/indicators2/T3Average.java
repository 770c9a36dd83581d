/*
 * Chains six EmaIndicator instances so that each one runs over the previous one's output, then
 * combines stages three to six with weights that depend on a factor. The stage sources read
 * provider and period from this object, so t3 stores both before evaluating anything.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;

/** Tim Tillson. */
public class T3Average extends WindowIndicator {

  public T3Average(final ValueFunction p, final SeriesAccessor seriesAccessor) {
    super(p, seriesAccessor);
    ema1 = new EmaIndicator(p, seriesAccessor);
    ema2 = new EmaIndicator(p, seriesAccessor);
    ema3 = new EmaIndicator(p, seriesAccessor);
    ema4 = new EmaIndicator(p, seriesAccessor);
    ema5 = new EmaIndicator(p, seriesAccessor);
    ema6 = new EmaIndicator(p, seriesAccessor);
  }

  /* state */

  EmaIndicator ema1;
  EmaIndicator ema2;
  EmaIndicator ema3;
  EmaIndicator ema4;
  EmaIndicator ema5;
  private EmaIndicator ema6;
  int period;

  /* CALCULATION */

  public double t3(Object timePeriod, ValueFunction p, int periodLength, double factor) {
    double result = Double.NaN;

    provider = p;
    period = periodLength;

    // Evaluating the stage-3 source cascades through stages 2 and 1 for this bar.
    double ema3Value = ema3Source.value(timePeriod);
    double ema4Value = ema4Source.value(timePeriod);
    double ema5Value = ema5Source.value(timePeriod);
    double ema6Value = ema6.compute(timePeriod, ema5Source, periodLength);

    // The four coefficients add up to 1 for any factor, so a constant input comes back unchanged.
    // With factor 0.7 they are -0.343, 2.499, -6.069 and 4.913.
    result = -(Math.pow(factor, 3d) * ema6Value)
        + ((3d * Math.pow(factor, 2d)) + (3d * Math.pow(factor, 3d))) * ema5Value
        + (-(6d * Math.pow(factor, 2d)) - (3d * factor) - (3d * Math.pow(factor, 3d))) * ema4Value
        + (1d + 3d * factor + Math.pow(factor, 3d) + 3d * Math.pow(factor, 2d)) * ema3Value;

    return result;
  }

  @Override
  public double compute(Object timePeriod, ValueFunction p, int periodLength) {
    // The default factor is 0.7.
    return t3(timePeriod, p, periodLength, 0.7d);
  }

  /* SOURCES */

  T3Stage1 ema1Source = new T3Stage1(this);

  T3Stage2 ema2Source = new T3Stage2(this);

  T3Stage3 ema3Source = new T3Stage3(this);

  T3Stage4 ema4Source = new T3Stage4(this);

  private T3Stage5 ema5Source = new T3Stage5(this);

}
