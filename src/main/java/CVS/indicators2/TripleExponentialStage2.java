/*
 * Yields secondEma over the first-stage output with the owner's period, so it depends on firstEma
 * for the same bar.
 */
package CVS.indicators2;

import CVS.chart.ValueFunction;

import java.util.Objects;

class TripleExponentialStage2 implements ValueFunction {
  TripleExponentialStage2(TripleExponentialAverage owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  final TripleExponentialAverage owner;

  @Override
  public double value(Object timePeriod) {
    return this.owner.secondEma.compute(timePeriod, this.owner.firstEmaSource, this.owner.period);
  }
}
