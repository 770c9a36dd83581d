/*
 * Returns the owner's provider value at a bar minus its value at the raw previous bar. When there
 * is no previous bar, it returns 0, so the first bar counts as no change.
 */
package CVS.indicators2;

import CVS.chart.ValueFunction;

import java.util.Objects;

class LowerBandChange implements ValueFunction {
  LowerBandChange(LowerBand owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  final LowerBand owner;

  @Override
  public double value(Object timePeriod) {
    final Object previous = this.owner.series.getRawValue(timePeriod, -1);
    if (previous == null) {
      return 0;
    }
    final double startValue = this.owner.provider.value(previous);
    final double endValue = this.owner.provider.value(timePeriod);
    return endValue - startValue;
  }
}
