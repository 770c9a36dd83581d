/*
 * Exposes DirectionalMovementIndicator.getMinusDm as a ValueFunction, so the shared smoothing
 * average can read raw minus movement per point.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class MinusDmSource
    implements ValueFunction
{
  final DirectionalMovementIndicator indicator;

  MinusDmSource(DirectionalMovementIndicator indicator)
  {
    Objects.requireNonNull(indicator);
    this.indicator = indicator;
  }

  @Override
  public double value(Object value)
  {
    return indicator.getMinusDm(value);
  }
}
