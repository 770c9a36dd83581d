/*
 * Fits a least-squares line to the last periodLength values, using the position in the window as
 * x, and evaluates it one step past the window's end. The sums over x are computed in closed form.
 */
package CVS.indicators2;

import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.collections.ObjectListView;

public class LinearRegressionForecast extends WindowIndicator {
  public LinearRegressionForecast(final ValueFunction p, final SeriesAccessor seriesAccessor) {
    super(p, seriesAccessor);
  }

  @Override
  public double compute(Object timePeriod, ValueFunction p, int periodLength) {
    double forecast = Double.NaN;

    ObjectListView bars = series.toScreenPoint(timePeriod, periodLength);
    if (bars.size() < periodLength) {
      return forecast;
    }
    double sy = 0d;
    double sxy = 0d;
    // The sum of x = 0 to n-1 is n(n-1)/2, and the sum of x² is n(n-1)(2n-1)/6. The integer
    // division is exact because that product is always divisible by 6.
    double sx = periodLength * (periodLength - 1) * 0.5d;
    double sxx = (double) periodLength
        * (periodLength * (periodLength - 1) * (2 * periodLength - 1) / 6)
        - sx * sx;
    for (int i = 0; i < bars.size(); i++) {
      final Object bar = bars.get(i);
      if (bar == null) continue;
      final double y = p.value(bar);
      if (Double.isNaN(y)) {
        return forecast;
      }
      sy += y;
      // A skipped null bar still advances i, so positions stay aligned with the window.
      sxy += (double) i * y;
    }
    final double regressionLine_a = ((double) periodLength * sxy - sx * sy) / sxx;
    final double regressionLine_b = (sy - regressionLine_a * sx) / (double) periodLength;
    final double forecastPosition = periodLength;
    // For example, n = 3 with values 1, 2, 3 gives sx 3, sxx 6, sy 6 and sxy 8. That makes the
    // slope (24 - 18) / 6 = 1 and the intercept 1, so the forecast at x = 3 is 4.
    forecast = regressionLine_a * forecastPosition + regressionLine_b;
    return forecast;
  }
}
