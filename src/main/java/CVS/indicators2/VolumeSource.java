/*
 * Gives the denominator term for VolumeWeightedAverage: the bar's timestamp field. The owner is
 * checked for null but not kept.
 */
package CVS.indicators2;

import CVS.chart.PriceBar;
import CVS.chart.ValueFunction;

import java.util.Objects;

class VolumeSource implements ValueFunction {
  VolumeSource(VolumeWeightedAverage owner) {
    Objects.requireNonNull(owner);
  }

  @Override
  public double value(Object timePeriod) {
    final PriceBar bar = (PriceBar) timePeriod;
    return bar.timestamp;
  }
}
