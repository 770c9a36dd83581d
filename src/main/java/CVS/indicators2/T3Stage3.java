/*
 * Yields ema3 over the stage-2 output with the owner's period, which pulls stages 2 and 1 for the
 * bar.
 */
package CVS.indicators2;

import CVS.chart.ValueFunction;

import java.util.Objects;

class T3Stage3 implements ValueFunction {
  T3Stage3(T3Average owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  final T3Average owner;

  @Override
  public double value(Object timePeriod) {
    return this.owner.ema3.compute(timePeriod, this.owner.ema2Source, this.owner.period);
  }
}
