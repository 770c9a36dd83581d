/*
 * Exposes DirectionalMovementIndicator.getDx as a ValueFunction, the source the indicator's Wilder
 * average reads to build ADX.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class DxSource
    implements ValueFunction
{
  final DirectionalMovementIndicator indicator;

  DxSource(DirectionalMovementIndicator indicator)
  {
    Objects.requireNonNull(indicator);
    this.indicator = indicator;
  }

  @Override
  public double value(Object value)
  {
    return indicator.getDx(value);
  }
}
