/*
 * Evaluates one named function call in a formula and caches its results per bar. The call is
 * backed either by a user function registered in the context or by a built-in indicator from
 * IndicatorFactory, and resolve() must run first to pick one. valueOf tries the cache first. On a
 * miss it computes every bar between the request and the nearest cached edge, stores each value,
 * and then reads the answer back. Any exception marks the usage as failed.
 */
package CVS.indicator.formula;

import CVS.AppVersion;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chart.IndicatorFactory;
import CVS.chart.PlotListener;
import CVS.chart.SeriesDescriptor2;
import CVS.chart.SpreadPoint;
import CVS.chart.ValueProvider;
import CVS.collections.ObjectListView;

public class FunctionUsage implements ValueProvider 
{
	private String name;
	private ObjectListView params;
	private FunctionContext context;
	private PlotListener calculation;
	private UserFunction usageGroup;
	/**
	 * When false, no cache factory is asked for and each call computes directly; incremental
	 * usages turn it back on in valueOf.
	 */
	private boolean cacheEnabled;
	/**
	 * Set on the first exception; once set, every later call returns NaN.
	 */
	private boolean failed;
	
	public FunctionUsage(String name, ObjectListView params, FunctionContext context) {
		this.name = name;
		this.params = params;
		this.context = context;
		cacheEnabled = true;
	}
	
	/**
	 * A user function registered under the name takes precedence, and the indicator factory is
	 * consulted only when none exists; the new indicator gets params through onPlotChanged.
	 */
	public void resolve() {
		usageGroup = context.getUsageGroup(name);
		if (usageGroup != null)
			return;
		SeriesDescriptor2 descriptor = IndicatorFactory.findIndicator(name);
		if (descriptor != null) {
			calculation = IndicatorFactory.createIndicator(descriptor, context.getSeries());
			if (calculation != null)
				calculation.onPlotChanged(params);
		}
	}
	
	@Override
	public double valueOf(Object item) 
	{
		if (failed)
			return Double.NaN;
		if (item == null)
			return Double.NaN;
		try 
		{
			// Cacheable user functions cannot run without a cache, so setCacheEnabled(false) is
			// overridden for them.
			if (isIncremental())
				cacheEnabled = true;
			// A non-PriceBar item throws ClassCastException here, and the catch below marks the
			// usage failed.
			int index = ((PriceBar)item).index;
			UsageCacheFactory factory = cacheEnabled ? context.getCacheFactory() : null;
			UsageCache cache = factory != null ? factory.createUsage(this) : null;
			// These sentinels make min greater than max, which later marks the cache as empty.
			int min = Integer.MAX_VALUE;
			int max = Integer.MIN_VALUE;
			if (cache != null) {
				min = cache.getStartIndex();
				max = cache.getEndIndex();
				if (min <= index && index <= max)
					return cache.getValue(item);
			}
			// position of the item among the legs of the spread at the same index
			int spreadIndex = -1;
			// If the item is a leg of the spread bar at its own index, spreadIndex records that
			// leg so the loops below evaluate the same leg of each bar; lookup errors leave it at
			// -1.
			try {
				if (!(item instanceof SpreadPoint)) {
					PriceBar bar = (PriceBar)context.getSeries().itemAt(index);
					if (bar instanceof SpreadPoint) {
						SpreadPoint spread = (SpreadPoint)bar;
						for (int i = 0; i < spread.legs.length; i++)
							if (spread.legs[i] == item) {
								spreadIndex = i;
								break;
							}
					}
				}
			}
			catch (Throwable t) {
			}
			// True only when a cache exists and holds a non-empty range.
			boolean cached = (min <= max);
			double result = Double.NaN;
			// User functions are checked before built-in indicators, matching the order in
			// resolve().
			if (usageGroup != null) 
			{
				if (usageGroup.isCacheable())
				{					
					if (cache == null)
						return Double.NaN;
					long t0 = System.currentTimeMillis();
					// Both gaps are 500 when the request lies before the cached range, and 0
					// otherwise.
					int mingap = (index < min) ? 500 : 0;
					int maxgap = (index < min) ? 500 : 0;
					int minstart;
					int maxend;
					// Example: with cache 1000..1200 and request 1300, the range is 1201..1300 and
					// start is 1201; with request 900 it is 900..999, which widens to 499..999,
					// and start 499-500 clamps to 0.
					if (cached) {
						minstart = (index < min) ? index : max+1;
						maxend = (index < min) ? min-1 : index;
					}
					else
						minstart = maxend = index;
					if (maxend-minstart < maxgap) {
						minstart = maxend-maxgap;
						if (minstart <= 0)
							minstart = 0;
					}
					// when walking backwards, computation begins mingap bars before minstart
					int start = (mingap > 0) ? minstart-mingap : minstart;
					if (start <= 0)
						start = 0;
					SeriesAccessor series = context.getSeries();
					// When the walk starts mid-series, the bar just before start is evaluated
					// through the branch chosen for it and stored first.
					if (start > 0 && mingap > 0) {
						Object prevItem = series.itemAt(start-1);
						ValueProvider function = usageGroup.selectBranch((PriceBar)prevItem, params);
						double value = (function != null) ? function.valueOf(prevItem) : Double.NaN;
						cache.storeValue(prevItem, value);
					}
					for (int i = start; i <= maxend; i++) {
						PriceBar xp = (PriceBar)series.itemAt(i);
						if (spreadIndex >= 0)
							xp = ((SpreadPoint)xp).legs[spreadIndex];
						if (xp == null)
							continue;
						if (series.isValid(xp))
							cache.storeValue(xp, Double.NaN);
						else {
							double value = usageGroup.evaluate(xp, params);
							if (cache != null)
								cache.storeValue(xp, value);
						}
					}
					if (start > 0 && mingap > 0)
						cache.fillUpTo(minstart);
					result = cache.getValue(item);
					long t1 = System.currentTimeMillis();
					long delay = t1-t0;
					// Computations longer than 50 ms go to stderr with the tag R; the N and E tags
					// below mark the non-cacheable user function path and the built-in indicator
					// path.
					if (delay > 50)
						System.err.println("[R] FunctionUsage("+name+") -> computing from "+minstart+" to "+maxend+", delay = "+delay);
				}
				else if (cache != null && cached)
				{
					// Without padding, only the gap is filled; for example, cache 100..200 and
					// request 250 compute bars 201..250.
					long t0 = System.currentTimeMillis();
					int minstart = (index < min) ? index : max+1;
					int maxend = (index < min) ? min-1 : index;
					SeriesAccessor series = context.getSeries();
					for (int i = minstart; i <= maxend; i++) {
						PriceBar xp = (PriceBar)series.itemAt(i);
						if (spreadIndex >= 0)
							xp = ((SpreadPoint)xp).legs[spreadIndex];
						if (xp == null)
							continue;
						if (series.isValid(xp))
							cache.storeValue(xp, Double.NaN);
						else {
							double value = usageGroup.evaluate(xp, params);
							cache.storeValue(xp, value);
						}
					}
					result = cache.getValue(item);
					long t1 = System.currentTimeMillis();
					long delay = t1-t0;
					if (delay > 50)
						System.err.println("[N] FunctionUsage("+name+") -> computing from "+minstart+" to "+maxend+", delay = "+delay);
				}
				else
					result = usageGroup.evaluate(item, params);
			}
			else if (calculation != null)
			{
				// Mirrors the non-cacheable user function path but takes values from
				// calculation.valueOf.
				if (cache != null && cached)
				{
					long t0 = System.currentTimeMillis();
					int minstart = (index < min) ? index : max+1;
					int maxend = (index < min) ? min-1 : index;
					SeriesAccessor series = context.getSeries();
					for (int i = minstart; i <= maxend; i++) {
						PriceBar xp = (PriceBar)series.itemAt(i);
						if (spreadIndex >= 0)
							xp = ((SpreadPoint)xp).legs[spreadIndex];
						if (xp == null)
							continue;
						if (series.isValid(xp))
							cache.storeValue(xp, Double.NaN);
						else 
							cache.storeValue(xp, calculation.valueOf(xp));
					}
					result = cache.getValue(item);
					long t1 = System.currentTimeMillis();
					long delay = t1-t0;
					if (delay > 50)
						System.err.println("[E] FunctionUsage("+name+") -> computing from "+minstart+" to "+maxend+", delay = "+delay);
				}
				else
					result = calculation.valueOf(item);
			}
			// The result is stored even when it came from the cache or when nothing was resolved,
			// in which case it stores NaN.
			if (cache != null) {
				cache.storeValue(item, result);
			}
			return result;
		}
		catch (Throwable t) {
			failed = true;
			System.err.println(t.getMessage()+" functionUsage: "+name);
			// The stack trace is printed only when the product type is 4 and the build is devel or
			// test.
			if (AppVersion.getProductType() == 4 && AppVersion.isDevelOrTest())
				t.printStackTrace();
			return Double.NaN;
		}
	}
	
	/**
	 * False before resolve() and for built-in indicators.
	 */
	public boolean isIncremental() {
		return (usageGroup != null) ? usageGroup.isCacheable() : false;
	}

	public void setCacheEnabled(boolean value) {
		cacheEnabled = value;
	}

	public PlotListener getCalculation() {
		return calculation;
	}
	
	public String getName() {
		return name;
	}

	public ObjectListView getParams() {
		return params;
	}
}
