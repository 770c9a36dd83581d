/*
 * Yields ema4 over the stage-3 output with the owner's period, cascading down through stages 3 to
 * 1.
 */
package CVS.indicators2;

import CVS.chart.ValueFunction;

import java.util.Objects;

class T3Stage4 implements ValueFunction {
  T3Stage4(T3Average owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  final T3Average owner;

  @Override
  public double value(Object timePeriod) {
    return this.owner.ema4.compute(timePeriod, this.owner.ema3Source, this.owner.period);
  }
}
