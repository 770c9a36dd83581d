package CVS.indicators2;

import CVS.core.chart.PriceBar;
import CVS.core.chart.ValueProvider;

import java.util.Objects;

/**
 * Returns the bar's timestamp field; the owner is only checked for null.
 */
class VolumeSource implements ValueProvider {
  VolumeSource(VolumeWeightedAverage owner) {
    Objects.requireNonNull(owner);
  }

  @Override
  public double value(Object timePeriod) {
    final PriceBar bar = (PriceBar) timePeriod;
    return bar.timestamp;
  }
}
