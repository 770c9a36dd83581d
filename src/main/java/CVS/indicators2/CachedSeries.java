/*
 * Keeps a provider's per-bar values in a UsageCache built from the wrapped function and fills it
 * forward on demand. A bar's value is returned only when it differs from the value at the bar
 * before. trimTo and clear move or empty that same cache, so a later request refills it from the
 * new end.
 */
package CVS.indicators2;

import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.ValueFunction;
import CVS.indicator.formula.SeriesCacheFactory;
import CVS.indicator.formula.UsageCache;

/**
 * Wraps indicator's value series to use caching engine storage.
 */
public class CachedSeries extends IndicatorBase  {
  private UsageCache priceCache;

  public CachedSeries(final ValueFunction p, final SeriesAccessor seriesAccessor) {
    super(p, seriesAccessor);
    priceCache = SeriesCacheFactory.create(p);
  }

  public double cachedValue(Object timePeriod, ValueFunction provider) {
    double result = Double.NaN;

    double value;
    double lastValue;
    int startIndex = priceCache.getStartIndex();
    int endIndex = priceCache.getEndIndex();
    int i = ((PriceBar)timePeriod).index;
    // When the bar lies outside the cached range, the previous slot seeds the comparison. Bars are
    // then computed and stored in order, starting just past the cache end.
    if (!(startIndex <= i && i <= endIndex)) {
      value = priceCache.getValueAt(i - 1);
      lastValue = value;
      // fill the cache from its end up to the requested bar
      for (int j = Math.max(0, endIndex) + 1; j < series.size(); j++) {
        final Object tp = series.itemAt(j);
        if (tp == null)
          continue;
        value = provider.value(tp);
        // A NaN from the provider stores the prior bar's value instead, so a gap repeats the last
        // known value.
        if (Double.isNaN(value)) {
          value = lastValue;
        }
        priceCache.storeValue(tp, value);
        // Stopping here leaves lastValue at the prior bar's value, because the assignment below is
        // skipped.
        if (tp == timePeriod) {
          break;
        }
        lastValue = value;
      }
    } else {
      value = priceCache.getValueAt(i);
      lastValue = priceCache.getValueAt(i - 1);
    }

    // Only changes are reported: values 5 then 5 give NaN, while 5 then 6 give 6.
    if (value != lastValue) {
      result = value;
    }
    return result;
  }

  public void trimTo(int index) {
    priceCache.setEndIndex(index);
  }

  public void clear() {
    priceCache.clear();
  }
}
