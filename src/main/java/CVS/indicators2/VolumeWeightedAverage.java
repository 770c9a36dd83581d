package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;

/**
 * Divides a rolling sum of provider × timestamp by a rolling sum of timestamp over the same
 * periodLength bars. Each RollingSum keeps its own stored chain. The provider is stored before the
 * sums, because PriceVolumeSource reads it.
 */
public class VolumeWeightedAverage extends WindowIndicator {
  public VolumeWeightedAverage(final ValueFunction p, final SeriesAccessor seriesAccessor) {
    super(p, seriesAccessor);
    priceVolumeSum = new RollingSum(p, seriesAccessor);
    volumeSum = new RollingSum(p, seriesAccessor);
  }

  private RollingSum priceVolumeSum;
  private RollingSum volumeSum;

  @Override
  public double compute(Object timePeriod, ValueFunction p, int periodLength) {
    double result = Double.NaN;

    provider = p;
    // A NaN from either sum makes the ratio NaN. A zero denominator follows double division rules.
    result =
        priceVolumeSum.rollingSum(timePeriod, priceVolumeSource, periodLength)
            / volumeSum.rollingSum(timePeriod, volumeSource, periodLength);

    return result;
  }

  /* SOURCES */

  private PriceVolumeSource priceVolumeSource = new PriceVolumeSource(this);

  private VolumeSource volumeSource = new VolumeSource(this);
}
