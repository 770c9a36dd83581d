/*
 * Supplies the inner average of HalfPeriodAverage, reading the owner's provider and length at call
 * time, so the owner's compute must set them first.
 */
package CVS.indicators2;

import CVS.chart.ValueFunction;

import java.util.Objects;

class HalfPeriodSource implements ValueFunction {
  HalfPeriodSource(HalfPeriodAverage owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  final HalfPeriodAverage owner;

  @Override
  public double value(Object timePeriod) {
    return this.owner.averager.compute(timePeriod, this.owner.provider, this.owner.length);
  }
}
