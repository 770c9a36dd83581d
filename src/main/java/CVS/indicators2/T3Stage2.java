/*
 * Yields ema2 over the stage-1 output with the owner's period, so it depends on ema1 for the same
 * bar.
 */
package CVS.indicators2;

import CVS.chart.ValueFunction;

import java.util.Objects;

class T3Stage2 implements ValueFunction {
  T3Stage2(T3Average owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  final T3Average owner;

  @Override
  public double value(Object timePeriod) {
    return this.owner.ema2.compute(timePeriod, this.owner.ema1Source, this.owner.period);
  }
}
