/*
 * Keeps one UsageCache per expression, creates it on first request, and lets callers truncate
 * every cache or drop them all.
 */
package CVS.indicator.formula;

import CVS.chart.PriceBar;
import CVS.chart.ValueProvider;
import CVS.collections.NullSafeHashtable;

import java.util.Iterator;

class SeriesRegistry implements UsageCacheFactory {
	private NullSafeHashtable series;

	public SeriesRegistry() {
		series = new NullSafeHashtable();
	}

	public void invalidate(Object context) {
		// Limits every cache through setEndIndex so that each ends before this bar's index.
		int i = ((PriceBar) context).index;
		Iterator it = series.values().iterator();
		while (it.hasNext()) {
			UsageCache axis = (UsageCache) it.next();
			axis.setEndIndex(i);
		}
	}

	public void clearAll() {
		// Drops the caches themselves, so later createUsage calls build fresh ones.
		series.clear();
	}

	public UsageCache createUsage(ValueProvider expr) {
		// Lookup relies on the expression's equals and hashCode, so repeated requests for an equal
		// expression return the same cache.
		UsageCache cache = (UsageCache) series.get(expr);
		if (cache == null) {
			cache = SeriesCacheFactory.create(expr);
			series.put(expr, cache);
		}
		return cache;
	}
}
