/*
 * Yields firstEma over the owner's provider with the owner's period, which is the base of the
 * TripleExponentialAverage chain.
 */
package CVS.indicators2;

import CVS.chart.ValueFunction;

import java.util.Objects;

class TripleExponentialStage1 implements ValueFunction {
  TripleExponentialStage1(TripleExponentialAverage owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  final TripleExponentialAverage owner;

  @Override
  public double value(Object timePeriod) {
    return this.owner.firstEma.compute(timePeriod, this.owner.provider, this.owner.period);
  }
}
