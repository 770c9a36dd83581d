/*
 * Yields ema5 over the stage-4 output with the owner's period, cascading down through stages 4 to
 * 1.
 */
package CVS.indicators2;

import CVS.chart.ValueFunction;

import java.util.Objects;

class T3Stage5 implements ValueFunction {
  T3Stage5(T3Average owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  final T3Average owner;

  @Override
  public double value(Object timePeriod) {
    return this.owner.ema5.compute(timePeriod, this.owner.ema4Source, this.owner.period);
  }
}
