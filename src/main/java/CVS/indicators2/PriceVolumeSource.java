/*
 * Gives the numerator term for VolumeWeightedAverage: the owner's provider value at a bar
 * multiplied by that bar's timestamp field.
 */
package CVS.indicators2;

import CVS.chart.PriceBar;
import CVS.chart.ValueFunction;

import java.util.Objects;

class PriceVolumeSource implements ValueFunction {
  PriceVolumeSource(VolumeWeightedAverage owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  final VolumeWeightedAverage owner;

  @Override
  public double value(Object timePeriod) {
    final PriceBar bar = (PriceBar) timePeriod;
    return this.owner.provider.value(timePeriod) * bar.timestamp;
  }
}
