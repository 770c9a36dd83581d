package CVS.chart;

import java.util.Objects;

/**
 * Finds the overlay bar that matches a bar of the primary chart, by the match mode that the
 * overlay sync settings chose on the data source: same timestamp, same date a number of years
 * back (optionally on the same weekday), same week and weekday, the interpolated forms of the
 * last two, or else by position near the bars already matched.
 */
class OverlayCalculator {

	final OverlayDataSource source;

	OverlayCalculator(OverlayDataSource source) {
		this.source = Objects.requireNonNull(source);
	}

	/**
	 * The overlay bar for the primary bar, or null when the overlay has none for it.
	 */
	PriceBar calculate(PriceBar location) {
		AbstractChart overlay = source.getOverlaySeries();
		if (location == null || overlay == null || source.primarySeries == null)
			return null;
		// openInterest carries the bar time in the overlay data source.
		long time = location.openInterest;
		if (source.synchronizeTimestamps)
			return overlay.getPointAtTime(time, location.status);
		if (source.matchByYear || source.matchByYearInterpolated || source.matchByYearAndDayOfWeek) {
			long tms = source.toOverlayTms(time, source.matchByYearAndDayOfWeek);
			if (tms == -1L)
				return null;
			PriceBar bar = overlay.getPointAtTime(tms, source.yearOf(tms));
			if (bar == null && source.matchByYearInterpolated)
				bar = source.interpolateBar(location, tms, location.status, false);
			return bar;
		}
		if (source.matchByWeeks || source.matchByWeeksInterpolated) {
			long tms = source.normalizeTms(time);
			if (tms == -1L)
				return null;
			PriceBar bar = overlay.getPointAtTime(tms, source.yearOf(tms));
			if (bar == null && source.matchByWeeksInterpolated)
				bar = source.interpolateBar(location, tms, location.status);
			return bar;
		}
		// By position: the overlay bar found near the primary bar, moved by the offset setting.
		PriceBar bar = source.findOverlayBar(location.index);
		if (bar == null)
			return null;
		SeriesCollection bars = overlay.getBars();
		int matched = bars.indexOf(bar);
		// The unshifted match is remembered; findOverlayBar starts from the last one.
		source.queueRequest(location.index, matched);
		int overlayIndex = matched + source.offset;
		if (overlayIndex < 0 || overlayIndex >= bars.size())
			return null;
		return bars.get(overlayIndex);
	}
}
