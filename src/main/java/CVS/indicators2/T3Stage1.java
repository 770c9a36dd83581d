/*
 * Yields ema1 over the owner's provider, using the owner's period, as the first link of the
 * T3Average chain.
 */
package CVS.indicators2;

import CVS.chart.ValueFunction;

import java.util.Objects;

class T3Stage1 implements ValueFunction {
  T3Stage1(T3Average owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  final T3Average owner;

  @Override
  public double value(Object timePeriod) {
    return this.owner.ema1.compute(timePeriod, this.owner.provider, this.owner.period);
  }
}
