/*
 * Maps each primary-chart bar to an overlay-chart bar and serves the overlay's values keyed by
 * primary bars, giving NaN where nothing matches. Lookups go through findBar, which checks
 * valueCache and otherwise asks the OverlayCalculator. The bounds box holds the first and last
 * plotted primary bars and their matched bars, and resetBounds recomputes it and prunes the cache
 * when the plotted range moves. toOverlayTms and normalizeTms shift primary times into the
 * overlay's year using a lazily computed YearDelta. Chart listeners, property changes and a
 * five-minute timer clear or rebuild this shared state.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.YearCode;
import CVS.properties.Property;
import CVS.test.InstanceMonitor;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Provides the bars of an overlay chart aligned to the bars of the primary
 * chart.
 */
public class OverlayDataSource extends Lifecycle implements DataSetProvider,
    PropertyListener {
	/**
	 * Year pair used by toOverlayTms; set to null whenever either chart changes, so it is
	 * recomputed on next use.
	 */
	private YearDelta yearDelta;
	AbstractChart primarySeries;
	AbstractChart overlaySeries;
	/**
	 * Running range of matched values; starting at +infinity and -infinity lets the first compared
	 * value replace each bound.
	 */
	private double lowestValue;
	private double highestValue;
	/**
	 * Current renderer; refreshLines releases and replaces it, and dispose releases it.
	 */
	private PlotItem linesHandle;

	boolean synchronizeTimestamps;

	/**
	 * Stored from an offset property; any sync-mode change other than the offset mode resets it to
	 * 0.
	 */
	int offset;

	/**
	 * Match-mode flags, rewritten together by propertyChanged from the parsed sync property.
	 */
	boolean matchByYear;
	boolean matchByYearInterpolated;

	boolean matchByWeeks;
	boolean matchByWeeksInterpolated;

	boolean matchByYearAndDayOfWeek;
	/**
	 * Makes recalcExtremes reset the bounds; only a full recalculation clears it.
	 */
	private boolean dirty;
	private OverlayCalculator overlayCalculator;
	/**
	 * While set, needsRecalc reports true, so every range query recomputes.
	 */
	private boolean forced;

	/**
	 * Maps a primary bar to its matched bar; findBar fills it, clearRange prunes it, and chart
	 * changes, property changes and each timer tick empty it.
	 */
	HashMap valueCache = null;

	/**
	 * Bounded queue: once it holds QUEUE_SIZE entries, queueRequest drops the oldest before
	 * adding.
	 */
	private static final int QUEUE_SIZE = 15;
	private ObjectList pendingRequests = new ObjectList(QUEUE_SIZE);

	private BarListener barListener;
	private LinesListener lineListener;
	private SelectionBox bounds;
	private CacheTimer cacheTimer;
	/**
	 * Cache that BarListener notifies about overlay bar additions and removals; cleared whenever
	 * either chart changes.
	 */
	ChartCache2 fetchers;
	public OverlayDataSource() {
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
		valueCache = new HashMap();
		cacheTimer = new CacheTimer(this);
		// Clears valueCache every five minutes (5 * 60000 ms), with the first run five minutes
		// after construction.
		TimerRegistry.getInstance().getDefaultGroup().attachRepeating(cacheTimer, 5 * 60000, 5 * 60000);
		synchronizeTimestamps = false;
		offset = 0;
		matchByWeeks = false;
		matchByYear = false;
		matchByYearAndDayOfWeek = false;
		dirty = false;
		forced = false;
		bounds = new SelectionBox(this);
		barListener = new BarListener(this);
		// Initial renderer; refreshLines later releases it and creates one named after the overlay
		// instrument's chart.
		linesHandle = ChartRendererFactory.createRenderer("Lines", this);
		lowestValue = Double.POSITIVE_INFINITY;
		highestValue = Double.NEGATIVE_INFINITY;
		lineListener = new LinesListener(this);
		overlayCalculator = new OverlayCalculator(this);
		fetchers = new ChartCache2(this);
		// primarySeries is still null here, so no listener is added until setPrimarySeries
		// supplies a chart.
		attachLines();
	}
	public void dispose() {
		// A second call does nothing: markDone below marks the source as released.
		if(isStarted())
			return;
		// Drops the cache, listener, fetchers, both charts and all four bounds bars before
		// releasing the renderer.
		valueCache.clear();
		detachLines();
		fetchers.release();
		primarySeries = null;
		overlaySeries = null;
		bounds.first = null;
		bounds.second = null;
		bounds.third = null;
		bounds.fourth = null;
		linesHandle.release();
		InstanceMonitor.getInstance().onInstanceReleased(getClass());
		markDone();
	}

	synchronized void setPrimarySeries(AbstractChart primary) {
		// Passing the chart already set does nothing; null or a different chart resets the
		// extremes, fetchers and cache.
		if (primary != null && primary.equals(primarySeries))
			return;
		// The listener comes off the old chart before the reference is replaced.
		detachLines();
		if (primarySeries != null) {
			primarySeries = null;
		}
		lowestValue = Double.POSITIVE_INFINITY;
		highestValue = Double.NEGATIVE_INFINITY;
		fetchers.clear();
		valueCache.clear();
		primarySeries = primary;
		// With no primary chart, resetBounds fails inside its try and so empties all four bounds
		// slots.
		if (primarySeries == null) {
			resetBounds();
			return;
		}
		// The year mapping depends on both charts, so it is recomputed on next use.
		yearDelta = null;
		attachLines();
	}

	synchronized AbstractChart getOverlaySeries() {
		return overlaySeries;
	}

	synchronized void setOverlaySeries(AbstractChart overlay) {
		if (overlay != null && overlay.equals(overlaySeries))
			return;
		// BarListener moves from the old overlay to the new one, so only the current overlay feeds
		// the extremes.
		if (overlaySeries != null) {
			overlaySeries.removeModule(barListener);
			overlaySeries = null;
		}
		lowestValue = Double.POSITIVE_INFINITY;
		highestValue = Double.NEGATIVE_INFINITY;
		fetchers.clear();
		valueCache.clear();
		overlaySeries = overlay;
		if (overlaySeries != null) {
			overlaySeries.addModule(barListener);
		}
		yearDelta = null;
		// Rebuilds the renderer for the new overlay; does nothing when it is null.
		refreshLines();
	}

	/**
	 * Accepts any key but casts it to PriceBar, so other types throw ClassCastException.
	 */
	Object findBar(Object value) {
		return findBar((PriceBar) value);
	}

	/** Marks the overlay values for a full recalculation on the next update. */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public PlotItem getLinesHandle() {
		return linesHandle;
	}

	public void setInstrument(ChartSettings2 ccalTemplate) {
		// Both charts must be set; otherwise the template is ignored.
		if (overlaySeries == null || primarySeries == null)
			return;
		overlaySeries.setInstrument(ccalTemplate);
		// The renderer is built from the instrument's chart name, so it is recreated.
		refreshLines();
	}

	@Override
	public SeriesAccessor getSeries() {
		// Requires a primary chart; with none set, this throws NullPointerException.
		return primarySeries.getStartTime();
	}

	@Override
	public double getPointValue(Object key) {
		// A null key and a primary bar with no match both give NaN; otherwise the overlay chart
		// computes the point value for the matched bar.
		if (key == null)
			return Double.NaN;
		PriceBar bar = findBar((PriceBar) key);
		if (bar == null)
			return Double.NaN;
		return overlaySeries.getPointValue(bar);
	}

	@Override
	public double getHighValue(Object key) {
		// Same lookup as getPointValue, but it reads the matched bar's own high field.
		if (key == null)
			return Double.NaN;
		PriceBar bar = findBar((PriceBar) key);
		if (bar == null)
			return Double.NaN;
		return bar.high;
	}

	@Override
	public double getLowValue(Object key) {
		if (key == null)
			return Double.NaN;
		PriceBar bar = findBar((PriceBar) key);
		if (bar == null)
			return Double.NaN;
		return bar.low;
	}

	@Override
	public double getOpenValue(Object key) {
		// Open and close read the matched bar's first and last fields.
		if (key == null)
			return Double.NaN;
		PriceBar bar = findBar((PriceBar) key);
		if (bar == null)
			return Double.NaN;
		return bar.first;
	}

	@Override
	public double getCloseValue(Object key) {
		if (key == null)
			return Double.NaN;
		PriceBar bar = findBar((PriceBar) key);
		if (bar == null)
			return Double.NaN;
		return bar.last;
	}

	public double getHighestValue() {
		// With no overlay this returns +infinity; otherwise the range is recomputed first whenever
		// needsRecalc asks for it.
		if (overlaySeries == null)
			return Double.POSITIVE_INFINITY;
		if (needsRecalc())
			recalcExtremes();
		return lowestValue;
	}

	public double getLowestValue() {
		// With no overlay this returns -infinity.
		if (overlaySeries == null)
			return Double.NEGATIVE_INFINITY;
		if (needsRecalc())
			recalcExtremes();
		return highestValue;
	}

	// tick size of the overlay series, or the unit of the price symbol when there is none
	public double getYearDelta() {
		// With no overlay, getSymbol gives ' ', so the unit is looked up for that blank symbol.
		return (overlaySeries == null ? PriceCodec.getUnit(getSymbol())
		    : overlaySeries.getTickSize());
	}

	@Override
	public char getSymbol() {
		return (overlaySeries == null ? ' ' : overlaySeries.getSymbol());
	}

	// results are cached only while the bounds are known and the bar lies in the visible range
	private synchronized PriceBar findBar(PriceBar location) {
		// A cache hit skips the calculator. A null result is never cached, so unmatched bars are
		// recalculated on every call. The method locks this object, as clearRange does.
		PriceBar result = (PriceBar) valueCache.get(location);
		if (result == null) {
			result = overlayCalculator.calculate(location);
			if (result == null)
				return null;
			int first = primarySeries.getChartData().getMin();
			int last = primarySeries.getChartData().getMax();
			// Example: with a visible range of 10 to 50 and both matched bounds set, a bar at
			// index 30 is cached, while a bar at index 60 is recomputed next time.
			if ((bounds.third != null && first <= location.index)
			    && (bounds.fourth != null && last >= location.index))
				valueCache.put(location, result);
		}
		return result;
	}

	void setForced(boolean forced) {
		this.forced = forced;
	}

	private boolean needsRecalc() {
		// updateExtremes can store NaN as highestValue, because Double.compare ranks NaN above
		// every number; this check makes the next query recompute.
		if (Double.isNaN(highestValue))
			return true;
		if (Double.isNaN(lowestValue))
			return true;
		if (dirty || forced || boundsChanged())
			return true;
		return false;
	}

	private void recalcExtremes() {
		// Local copies keep one chart pair for the whole pass.
		AbstractChart primary = primarySeries;
		AbstractChart overlay = overlaySeries;
		// Bounds are refreshed first, so findBar caches against the current visible range.
		if (boundsChanged() || dirty)
			resetBounds();
		// With no primary chart, the range resets to empty.
		if (primary == null) {
			lowestValue = Double.POSITIVE_INFINITY;
			highestValue = Double.NEGATIVE_INFINITY;
			return;
		}
		// With no overlay, the previous extremes are kept and dirty stays set.
		if (overlay == null)
			return;

		ObjectListView p = primary.getStartTime().getPlotModel();
		// If no plotted bar matches, the stored range becomes empty (+infinity low, -infinity
		// high).
		double high = Double.NEGATIVE_INFINITY, low = Double.POSITIVE_INFINITY;
		// Locks the plot model for the scan, against other code that synchronizes on it.
		synchronized (p) {
			for (int i = 0; i < p.size(); i++) {
				Object key = p.get(i);
				PriceBar bar = findBar((PriceBar) key);
				if (bar == null)
					continue;
				// NaN highs and lows are skipped; Double.compare orders the rest.
				if (!Double.isNaN(bar.high) && Double.compare(high, bar.high) < 0)
					high = bar.high;
				if (!Double.isNaN(bar.low) && Double.compare(low, bar.low) > 0)
					low = bar.low;
			}
			// Also folds in the matched values of the raw bars one before the first and one after
			// the last plotted bar, when those bars exist.
			if (p.size() > 0) {
				Object key = p.first();
				Object opt = primary.getStartTime().getRawValue(key, -1);
				if (opt != null) {
					PriceBar raw = (PriceBar) opt;
					PriceBar bar = findBar(raw);
					if (bar != null) {
						if (!Double.isNaN(bar.high) && Double.compare(high, bar.high) < 0)
							high = bar.high;
						if (!Double.isNaN(bar.low) && Double.compare(low, bar.low) > 0)
							low = bar.low;
					}
				}
				key = p.last();
				opt = primary.getStartTime().getRawValue(key, 1);
				if (opt != null) {
					PriceBar raw = (PriceBar) opt;
					PriceBar bar = findBar(raw);
					if (bar != null) {
						if (!Double.isNaN(bar.high) && Double.compare(high, bar.high) < 0)
							high = bar.high;
						if (!Double.isNaN(bar.low) && Double.compare(low, bar.low) > 0)
							low = bar.low;
					}
				}
			}
		}
		lowestValue = low;
		highestValue = high;
		// Only a full pass clears dirty; forced keeps whatever value was set.
		dirty = false;
	}

	/**
	 * Only widens the stored range, never narrows it. Example: with matched bounds at indexes 100
	 * to 200 and a stored low of 5, a bar at 150 with low 4 lowers it to 4, while a bar at 250 is
	 * ignored.
	 */
	final void updateExtremes(PriceBar bar) {
		try {
			if ((bounds.third.index <= bar.index && bounds.fourth.index >= bar.index)) {
				if (Double.compare(bar.low, lowestValue) < 0)
					lowestValue = bar.low;
				if (Double.compare(bar.high, highestValue) > 0)
					highestValue = bar.high;
			}
		} catch (Throwable t) {
			// bounds may not be computed yet
		}
	}

	/**
	 * Looks up the bars matched to the first and last plotted primary bars. When a direct match
	 * fails, it scans primary storage forward from the first bar, or backward from the last, for
	 * the nearest bar strictly inside the chart data's min..max that does match. If no scan finds
	 * one, the previous third or fourth bar stays.
	 */
	private void computeBounds() {
		int start, end;
		PriceBar first = bounds.first;
		PriceBar last = bounds.second;
		PriceBar newThird = findBar(first);
		PriceBar newFourth = findBar(last);

		end = primarySeries.getChartData().getMax();
		start = primarySeries.getChartData().getMin();
		if (newThird != null) {
			bounds.third = newThird;
		} else {
			// The strict comparisons exclude bars whose index equals min or max.
			for (int k = first.index; k < primarySeries.getBarStorage().getBars().size(); k++) {
				PriceBar candidate = primarySeries.getBarStorage().getBars().get(k);
				if ((candidate.index < end)) {
					if (candidate.index > start) {
						PriceBar found = findBar(candidate);
						if (found != null) {
							bounds.third = found;
							break;
						}
					}
				}
			}
		}
		if (newFourth != null) {
			bounds.fourth = newFourth;
		} else {
			// The loop stops before index 0, so the storage bar at 0 is never tried.
			for (int k = last.index; k > 0; k--) {
				PriceBar candidate = primarySeries.getBarStorage().getBars().get(k);
				if ((candidate.index < end)) {
					if (candidate.index > start) {
						PriceBar found = findBar(candidate);
						if (found != null) {
							bounds.fourth = found;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Reports a change whenever the primary chart, the stored first or last bar, or the plot
	 * model's bars are missing. Otherwise it compares the stored first and last bars with the plot
	 * model's current ones using equals.
	 */
	private boolean boundsChanged() {
		PriceBar first, last;
		if (primarySeries == null)
			return true;
		first = bounds.first;
		last = bounds.second;
		if (first == null || last == null)
			return true;

		ObjectListView p = primarySeries.getStartTime().getPlotModel();
		PriceBar pFirst = p.size() > 0 ? (PriceBar) p.first() : null;
		PriceBar pLast = p.size() > 0 ? (PriceBar) p.last() : null;
		if (pFirst == null || pLast == null)
			return true;
		if (pFirst.equals(first) && pLast.equals(last))
			return false;
		return true;
	}

	/**
	 * Copies the plot model's first and last bars into bounds and recomputes their matched bars.
	 * If either matched bar changed, it prunes the cache to the new matched index range.
	 */
	private void resetBounds() {
		boolean changed = false;
		PriceBar oldThird, oldFourth;
		try {
			ObjectListView p = primarySeries.getStartTime().getPlotModel();
			bounds.first = p.size() > 0 ? (PriceBar) p.first() : null;
			bounds.second = p.size() > 0 ? (PriceBar) p.last() : null;
			oldThird = bounds.third;
			oldFourth = bounds.fourth;
			computeBounds();

			// Example: if third moves from index 40 to 45, changed is true and entries whose
			// matched index falls outside 45..fourth are dropped.
			changed = ((bounds.third != null && !bounds.third.equals(oldThird))
			    || (bounds.fourth != null && !bounds.fourth.equals(oldFourth)));
		} catch (Throwable t) {
			// changed is taken before the slots are emptied, so clearRange below receives nulls
			// and returns at once.
			changed = (bounds.third != null || bounds.fourth != null);
			bounds.first = null;
			bounds.second = null;
			bounds.third = null;
			bounds.fourth = null;
		}
		if (changed)
			clearRange(bounds.third, bounds.fourth);
	}

	// keeps only the cached entries whose bar index lies between the two bars
	private synchronized void clearRange(PriceBar startBar, PriceBar endBar) {
		if (startBar == null)
			return;
		if (endBar == null)
			return;

		// Kept entries are copied out and the map is refilled, rather than removing entries while
		// iterating the key set.
		HashMap map = new HashMap();
		Set set = valueCache.keySet();
		PriceBar value;

		int low = startBar.index;
		int high = endBar.index;
		int index;
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			Object key = iterator.next();
			value = (PriceBar) valueCache.get(key);
			if (value == null)
				continue;
			index = value.index;
			// Both ends are inclusive: with a range of 10..20, entries whose matched bar index is
			// 10 or 20 stay.
			if (index >= low && index <= high)
				map.put(key, value);
		}

		valueCache.clear();
		valueCache.putAll(map);
	}

	/**
	 * Releases the current renderer, creates one named by the overlay instrument's chart, and
	 * copies the attributes of the overlay's data view. With no overlay or instrument, the current
	 * renderer stays.
	 */
	final void refreshLines() {
		if (overlaySeries == null)
			return;
		ChartSettings2 ccalTemplate = overlaySeries.getInstrument();
		if (ccalTemplate == null)
			return;
		String chart = ccalTemplate.getChartName();
		linesHandle.release();
		linesHandle = ChartRendererFactory.createRenderer(chart, this);
		linesHandle.getAttributes().copyFrom(overlaySeries.getDataView().getAttributes());
	}

	private void attachLines() {
		// Registers lineListener so the primary chart's pair changes rebuild the renderer; a null
		// chart is skipped.
		if (primarySeries != null)
			primarySeries.addDataViewListener(lineListener);
	}

	private void detachLines() {
		if (primarySeries != null)
			primarySeries.removeDataViewListener(lineListener);
	}

	/**
	 * A pair that is already queued is ignored. At QUEUE_SIZE (15) entries the oldest is removed
	 * first, so the sixteenth distinct request evicts the first.
	 */
	void queueRequest(int primaryIndex, int overlayIndex) {
		if (hasRequest(primaryIndex, overlayIndex))
			return;
		if (pendingRequests.size() == QUEUE_SIZE)
			pendingRequests.removeRange(0, 1);
		pendingRequests.add(new PendingRequest(this, primaryIndex, overlayIndex));
	}

	private boolean hasRequest(int primaryIndex, int overlayIndex) {
		for (Iterator iterator = pendingRequests.iterator(); iterator.hasNext();) {
			PendingRequest request = (PendingRequest) iterator.next();
			if (request.primaryIndex == primaryIndex && request.overlayIndex == overlayIndex)
				return true;
		}
		return false;
	}

	/**
	 * Caps findOverlayBar at 15 primary bars tried, and widens each findPoint window by the same
	 * amount.
	 */
	private final static int HEURISTIC_TRIES = 15;
	/**
	 * Requires both charts. Starting at the next primary bar, it maps up to 15 bars' times into
	 * the overlay year until the overlay has a point there. It then steps back in the overlay by
	 * the same distance, and the last queued request can override a result that lands before it.
	 */
	PriceBar findOverlayBar(int index) {
		SeriesCollection primaryBars, overlayBars;
		PriceBar lastPrimary = null;
		primaryBars = primarySeries.getBars();
		overlayBars = overlaySeries.getBars();

		int size = primaryBars.size();
		PriceBar overlay = null;
		int k = index + 1;
		int count = 0;
		while (count < HEURISTIC_TRIES && k < size) {
			count++;
			lastPrimary = primaryBars.get(k);
			long target = toOverlayTms(lastPrimary.openInterest, false);
			overlay = overlaySeries.findPoint(index - 1, k + HEURISTIC_TRIES, target,
			    lastPrimary.status);
			if (overlay == null)
				overlay = overlaySeries.getPointAtTime(target, lastPrimary.status);
			if (overlay != null)
				break;
			k++;
		}
		if (overlay == null)
			return null;
		// Example: for index 40, a match at primary 43 and overlay 120 gives delta 3 and locator
		// 117.
		int delta = primaryBars.indexOf(lastPrimary) - index;
		int overlayIndex = overlayBars.indexOf(overlay);
		int locator = overlayIndex - delta;
		// A locator before the overlay's first bar means no match.
		if (locator < 0)
			return null;
		// bias is the last queued request's overlay index, or 0 when that index exceeds the found
		// overlay index.
		int bias = 0;
		if (pendingRequests.last() != null)
			bias = (((PendingRequest) pendingRequests.last()).overlayIndex > overlayIndex
			    ? 0
			    : ((PendingRequest) pendingRequests.last()).overlayIndex);
		// A locator below the bias returns the last queued request's bar instead.
		if (locator < bias)
			overlay = pendingRequests.last() != null
			    ? overlayBars.get(((PendingRequest) pendingRequests.last()).overlayIndex)
			    : overlay;
		else
			overlay = overlayBars.get(locator);
		return overlay;
	}

	/**
	 * Uses the week-of-year and day-of-week mapping.
	 */
	final PriceBar interpolateBar(PriceBar overlay, long tms, int status) {
		return interpolateBar(overlay, tms, status, true);
	}

	// linear interpolation between the nearest matched bars after and before the given bar
	PriceBar interpolateBar(PriceBar overlay, long tms, int status, boolean normalized) {
		BoundaryPair before, after;
		int deltaOverlay, deltaPrimary;
		// before is the first match found at or after overlay.index + 1, and after is the first at
		// or before overlay.index - 1; if either search fails, the result is null.
		before = forwardBoundary(overlay.index + 1, normalized);
		after = backwardBoundary(overlay.index - 1, normalized);
		if (before == null || after == null)
			return null;
		// Indexes come from the primary bar of each pair (first), values from the overlay bar
		// (second).
		deltaOverlay = (overlay.index - after.first.index);
		deltaPrimary = (before.first.index - after.first.index);

		PriceBar newBar = new PriceBar();
		newBar.openInterest = tms;
		newBar.status = status;

		// Example: with after at index 10 and high 100, before at index 14 and high 108, and the
		// bar at index 12, delta is 2 per bar and high is 100 + 2 * 2 = 104; low, first and last
		// follow the same line.
		double delta = (before.second.high - after.second.high) / deltaPrimary;
		newBar.high = after.second.high + deltaOverlay * delta;
		delta = (before.second.low - after.second.low) / deltaPrimary;
		newBar.low = after.second.low + deltaOverlay * delta;
		delta = (before.second.first - after.second.first) / deltaPrimary;
		newBar.first = after.second.first + deltaOverlay * delta;
		delta = (before.second.last - after.second.last) / deltaPrimary;
		newBar.last = after.second.last + deltaOverlay * delta;
		return newBar;
	}

	/* maps the primary timestamp to the same week of year and day of week in the overlay year */
	long normalizeTms(long tms) {
		// Starts from the year-shifted time; if the calendar fails, that time is returned after
		// the error is reported.
		long result = toOverlayTms(tms, false);
		CalendarClock consumer = CalendarClock.getServerCalendar();
		try {
			consumer.setTimeInMillis(tms);
			int week = consumer.getField(Calendar.WEEK_OF_YEAR);
			int day = consumer.getField(Calendar.DAY_OF_WEEK);
			// Calendar.MONTH is zero-based, hence the + 1.
			int month = consumer.getField(Calendar.MONTH) + 1;

			consumer.setTimeInMillis(result);
			// A late-December day counted as week 1 belongs to the next year's first week, so the
			// target year is advanced before the week is set.
			if (month == 12 && week == 1) {
				int year = consumer.getField(Calendar.YEAR);
				year++;
				consumer.setField(Calendar.YEAR, year);
			}
			// Returns -1 when the target year has fewer weeks, for example week 53 mapped into a
			// year with 52.
			if (week > consumer.getActualMaxWeekOfYear())
				return -1;
			consumer.setField(Calendar.WEEK_OF_YEAR, week);
			consumer.setField(Calendar.DAY_OF_WEEK, day);
			result = consumer.getTimeInMillis();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
			    "PrimaryToOverlayDataSource - > getNormalizedTMSByPositionInWeek()");
		}
		// Hands the calendar back through setServerCalendar, as the other calendar helpers do.
		CalendarClock.setServerCalendar(consumer);
		return result;
	}

	/**
	 * Scans primary bars from startIndex through at most ten more for one whose mapped time has an
	 * overlay point, and returns both bars. Times mapped to -1 are skipped, and the mapped date's
	 * day of month is passed as the status.
	 */
	private BoundaryPair forwardBoundary(int startIndex, boolean normalized) {
		int index = startIndex;
		// A start past the last primary bar gives null.
		if (index > primarySeries.getBars().size() - 1)
			return null;

		SeriesCollection bars = primarySeries.getBars();
		for (int i = index; i < bars.size() && i <= index + 10; i++) {
			PriceBar p = bars.get(i);
			long tms = 0;
			if (normalized)
				tms = normalizeTms(p.openInterest);
			else
				tms = toOverlayTms(p.openInterest, false);
			if (tms == -1L)
				continue;
			CalendarClock consumer = CalendarClock.getServerCalendar();
			consumer.setTimeInMillis(tms);
			int status = consumer.getField(Calendar.DAY_OF_MONTH);
			CalendarClock.setServerCalendar(consumer);
			PriceBar reference = overlaySeries.getPointAtTime(tms, status);
			if (reference != null)
				return new BoundaryPair(this, p, reference);
		}
		return null;
	}

	private BoundaryPair backwardBoundary(int startIndex, boolean normalized) {
		int index = startIndex;
		if (index < 0)
			return null;

		SeriesCollection bars = primarySeries.getBars();
		// Same search, but scanning back from startIndex down to bar 0; rev only decreases, so the
		// upper bound never stops it.
		for (int rev = index; rev >= 0 && rev <= index + 10; rev--) {
			PriceBar p = bars.get(rev);
			long tms = 0;
			if (normalized)
				tms = normalizeTms(p.openInterest);
			else
				tms = toOverlayTms(p.openInterest, false);
			if (tms == -1L)
				continue;
			CalendarClock consumer = CalendarClock.getServerCalendar();
			consumer.setTimeInMillis(tms);
			int status = consumer.getField(Calendar.DAY_OF_MONTH);
			CalendarClock.setServerCalendar(consumer);
			PriceBar reference = overlaySeries.getPointAtTime(tms, status);
			if (reference != null)
				return new BoundaryPair(this, p, reference);
		}
		return null;
	}

	/**
	 * Prefers the contract years. If those are both zero it uses the years of the last bars, and
	 * if an error leaves no result it uses a zero YearDelta.
	 */
	private YearDelta computeYearDelta() {
		YearDelta result = null;
		try {
			result = yearDeltaFromInstruments();
			if (result.yearsPrimary == 0 && result.yearsOverlay == 0)
				result = yearDeltaFromLastBar();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
			    "Charts - primary to overlay - compute delta in years");
		}
		if (result == null)
			result = new YearDelta(this);
		return result;
	}

	/**
	 * Only AbstractChartController charts carry a contract; other charts and null give null.
	 */
	private Contract instrumentOf(AbstractChart c) {
		Contract instrument = null;
		if (c != null && c instanceof AbstractChartController) {
			instrument = ((AbstractChartController) c).getContract();
		}
		return instrument;
	}

	/**
	 * Years come from each contract's YearCode via getYear; a missing contract or code leaves both
	 * years at zero.
	 */
	private YearDelta yearDeltaFromInstruments() {
		Contract primaryInstrument, overlayInstrument;
		YearDelta result = new YearDelta(this);
		try {
			primaryInstrument = instrumentOf(primarySeries);
			overlayInstrument = instrumentOf(overlaySeries);
			if (primaryInstrument == null || overlayInstrument == null)
				return result;
			YearCode primaryYear = primaryInstrument.getSettings();
			YearCode overlayYear = overlayInstrument.getSettings();
			if (primaryYear == null || overlayYear == null)
				return result;
			result.yearsPrimary = primaryYear.getYear();
			result.yearsOverlay = overlayYear.getYear();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
			    "Charts - primary to overlay - compute delta in years based on instruments");
		}
		return result;
	}

	/**
	 * Uses the calendar year of each chart's last bar time, reading each chart once into a local
	 * before the null checks.
	 */
	private YearDelta yearDeltaFromLastBar() {
		PriceBar primaryLast, overlayLast;
		SeriesCollection primaryBars, overlayBars;
		YearDelta result = new YearDelta(this);
		try {
			AbstractChart pTmpPrimary = primarySeries;
			primaryBars = pTmpPrimary == null ? null : pTmpPrimary.getBars();
			AbstractChart pTmpOverlay = overlaySeries;
			overlayBars = pTmpOverlay == null ? null : pTmpOverlay.getBars();
			if (overlayBars == null || primaryBars == null)
				return result;

			primaryLast = primaryBars.last();
			overlayLast = overlayBars.last();
			if (primaryLast == null || overlayLast == null)
				return result;
			CalendarClock consumer = CalendarClock.getServerCalendar();
			consumer.setTimeInMillis(primaryLast.openInterest);
			result.yearsPrimary = consumer.getField(Calendar.YEAR);
			consumer.setTimeInMillis(overlayLast.openInterest);
			result.yearsOverlay = consumer.getField(Calendar.YEAR);
			CalendarClock.setServerCalendar(consumer);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
			    "Charts - primary to overlay - compute delta in years based on last bar");
		}
		return result;
	}

	/**
	 * Shifts a primary time by the year difference: primary year Y and overlay year Y - 2 give
	 * delta 2 and move the date back two years. With dow set, it then steps back day by day to the
	 * original weekday.
	 */
	long toOverlayTms(long primaryTms, boolean dow) {
		if (yearDelta == null)
			yearDelta = computeYearDelta();
		// With no known years the result is -1, which the boundary searches skip.
		if (yearDelta == null || (yearDelta.yearsPrimary == 0 && yearDelta.yearsOverlay == 0))
			return -1;
		int delta = yearDelta.yearsPrimary - yearDelta.yearsOverlay;

		int day;
		long result = primaryTms;
		CalendarClock consumer = CalendarClock.getServerCalendar();
		try {
			consumer.setTimeInMillis(primaryTms);
			int dayOfWeek = consumer.getField(Calendar.DAY_OF_WEEK);
			consumer.setField(Calendar.YEAR, consumer.getField(Calendar.YEAR) - delta);
			if (dow) {
				day = consumer.getField(Calendar.DAY_OF_WEEK);
				// Since weekdays repeat every seven days, this steps back at most six days.
				while (day != dayOfWeek) {
					consumer.addToField(Calendar.DAY_OF_MONTH, -1);
					day = consumer.getField(Calendar.DAY_OF_WEEK);
				}
			}
			result = consumer.getTimeInMillis();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(),
			    "Charts - primary to overlay - get overlay TMS from primary TMS");
		}
		CalendarClock.setServerCalendar(consumer);
		return result;
	}

	// returns the day of month of the given time
	final int yearOf(long dateTime) {
		CalendarClock consumer = CalendarClock.getServerCalendar();
		consumer.setTimeInMillis(dateTime);
		int year = consumer.getField(Calendar.DAY_OF_MONTH);
		CalendarClock.setServerCalendar(consumer);
		return year;
	}

	@Override
	public void propertyChanged(Property property) {
		dirty = false;
		if (property.getName().equals("offset")) {
			// The value must be an Integer, or the cast throws ClassCastException.
			offset = ((Integer) property.getValue()).intValue();
		} else {
			OverlaySyncProperty enum__ = OverlaySyncSettings
			    .fromString((String) property.getValue());
			synchronizeTimestamps = (enum__ == OverlaySyncProperty.PROP_SYNCHRONIZE_TIMESTAMPS);
			matchByYear = (enum__ == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR);
			matchByYearAndDayOfWeek = (enum__ == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_AND_DAY_OF_WEEK);
			matchByWeeks = (enum__ == OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS);
			matchByYearInterpolated = (enum__ == OverlaySyncProperty.PROP_DATE_MATCH_BY_YEAR_INTERPOLATED);
			matchByWeeksInterpolated = (enum__ == OverlaySyncProperty.PROP_DATE_MATCH_BY_WEEKS_INTERPOLATED);
			// Switching to any mode other than the offset mode resets offset to 0.
			offset = (enum__ == OverlaySyncProperty.PROP_OVERLAY_DATASOURCE_OFFSET) ? offset : 0;
		}
		dirty = true;
		valueCache.clear();
	}

}
