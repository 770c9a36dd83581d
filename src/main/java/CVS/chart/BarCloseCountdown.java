/*
 * Keeps the countdown text for the chart's current bar and repaints the chart canvas when that
 * text changes. It works only while the "Show Countdown To Bar Close" setting is on and the series
 * name is one of six cycle names. setModel moves the refresh listener from the old model to the
 * new one and restarts the timer. onSettingsChanged switches the timer on or off and notifies
 * enabled-state listeners. CountdownRefreshListener calls refresh on bar replacements and bulk
 * updates. Package-level helpers turn a cycle into a bar length, a remaining time into a refresh
 * period and into display text.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.util.concurrent.TimeUnit;

public class BarCloseCountdown extends LifecycleObject {

	/**
	 * Added as a module to the current model and removed when the model changes; release nulls it
	 * only when a model was attached.
	 */
	private CountdownRefreshListener refreshListener;

	// Chart model whose bars are counted down
	private AbstractChart model;

	// Running countdown timer, if any
	private IndexSymbol countdownTimer;

	// Last formatted countdown text
	String countdownText;

	/**
	 * Repainted by setCountdownText; release nulls it, so later text updates skip the repaint.
	 */
	private ChartSurface chartCanvas;

	/**
	 * Set through setBarType and compared by matchesBarType with the first item of the start-time
	 * series; release resets it.
	 */
	private PriceBar barType;

	/**
	 * Initially set to FALSE; to turn on, set to TRUE
	 */
	private boolean enabled;

	/**
	 * Listeners of the enabledness of Countdown to Bar Close
	 */
	private ObjectList listeners;

	/**
	 * Walks chart, symbol info and instrument, returning null at the first missing link;
	 * isSupportedBarType tests the resulting name against the six cycle names.
	 */
	static String getSeriesName(AbstractChart chart) {
		if (chart == null)
			return null;
		SeriesDescriptor ssd = chart.getSymbolInfo();
		if (ssd == null)
			return null;
		NamedItem component = ssd.getInstrument();
		if (component == null)
			return null;
		return component.getName();
	}

	/**
	 * No model is attached yet and enabled starts false, so no timer runs until onSettingsChanged
	 * turns the countdown on.
	 */
	public BarCloseCountdown(ChartSurface chartCanvas) {
		this.chartCanvas = chartCanvas;
		this.listeners = new ObjectList(1);

		this.refreshListener = new CountdownRefreshListener(this);

		this.enabled = false;
	}

	@Override
	public void release() {
		// A second release returns here, so the model and listeners are not detached twice.
		if (super.isReleased2())
			return;
		super.release();

		if (this.model != null) {
			this.model.removeModule(refreshListener);

			this.model = null;
			this.refreshListener = null;
		}

		this.chartCanvas = null;
		// stopTimer also clears countdownText, so hasCountdownText is false after release.
		this.stopTimer();

		// Reset the type
		this.barType = null;

		this.listeners.release();
	}

	public void setModel(AbstractChart chartModel) {
		// Passing the current model again, null included, is ignored, so a running timer is not
		// restarted.
		if (this.model != chartModel) {
			// Stopping before the swap keeps the old timer from running on after its model is
			// replaced.
			this.stopTimer();

			if (this.model != null) {
				this.model.removeModule(refreshListener);
			}

			this.model = chartModel;

			if (this.model != null) {
				// startTimer does nothing unless the countdown is enabled and the new model's
				// series name is a supported cycle.
				this.startTimer();

				chartModel.addModule(this.refreshListener);
			}
		}
	}

	/**
	 * An existing timer is kept, so repeated refresh calls never start a second one.
	 */
	public void startTimer() {
		// Check bar type
		if (!this.isSupportedBarType())
			return;

		// Set timer
		if (this.countdownTimer == null) {
			this.countdownTimer = new IndexSymbol(this, this.model);
			this.countdownTimer.start();
		}
	}

	public void stopTimer() {
		if (this.countdownTimer != null) {
			this.countdownTimer.cancel();
			this.countdownTimer = null;

			this.countdownText = null;
		}
	}

	public void addListener(CountdownEnabledListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(CountdownEnabledListener listener) {
		this.listeners.removeIdentity(listener);
	}

	/**
	 * Holds the listener list's lock while iterating; a Throwable from one listener is reported
	 * and the others are still notified.
	 */
	private void notifyEnabledChanged(boolean enabled) {
		synchronized (listeners) {
			for (Object obj : this.listeners) {
				try {
					((CountdownEnabledListener) obj).onEnabledChanged(enabled);
				} catch (Throwable e) {
					ErrorReporter.report(e, this.getClass(), "Notify Countdown to bar close enabled status changed");
				}
			}
		}
	}

	/**
	 * Returns the style of the model's start-time series only when it is a SeriesBuffer, otherwise
	 * null.
	 */
	final SeriesBuffer getAttachedSeries() {
		if (this.model == null)
			return null;

		ChartView sty = this.model.getStartTime().getStyle();
		SeriesBuffer style = null;
		if (sty instanceof SeriesBuffer)
			style = (SeriesBuffer) sty;
		return style;
	}

	/**
	 * Negative gives 0. For example, 90 minutes left gives 1000 ms, 10 days gives one hour, and 45
	 * days gives six hours.
	 */
	private long refreshIntervalFor(long timeToNextBar) {
		if (timeToNextBar < 0)
			return 0;

		// Up to a day: refresh every second
		if (timeToNextBar <= TimeUnit.DAYS.toMillis(1))
			return 1000;

		// Up to a month: refresh every hour
		if (timeToNextBar <= TimeUnit.DAYS.toMillis(30))
			return TimeUnit.HOURS.toMillis(1);

		// Else, refresh every 6 hours
		return TimeUnit.HOURS.toMillis(6);
	}

	/**
	 * Zero returns null at once; a negative time reaches formatDuration, which clamps it to zero
	 * and also returns null.
	 */
	final String formatRemaining(long timeToNextBar) {
		if (timeToNextBar == 0)
			return null;

		String countdownStr = this.formatDuration(timeToNextBar);

		return countdownStr;
	}
	
	public String getCountdownText() {
		return this.countdownText;
	}

	/**
	 * The canvas is read once into a local, so the null check and the repaint use the same
	 * reference.
	 */
	void setCountdownText(String text) {
		this.countdownText = text;

		// Invalidate the chart canvas to draw the change
		ChartSurface canvas = this.chartCanvas;
		if (canvas != null)
			canvas.repaint();
	}

	/**
	 * Intraday and day scale by the instrument amount. Week, month, quarter and year are fixed at 7,
	 * 30, 90 and 365 days. Other names give 0.
	 */
	final long intervalMillis(String cycle) {
		// Calculate the length of a bar for the given cycle
		if(this.model == null)
			return 0;
		
		// Returns 0 when the model, symbol info or instrument is missing. For example, intraday
		// with amount 5 gives 300000 ms, and day with amount 2 gives 172800000 ms.
		SeriesDescriptor ssd = this.model.getSymbolInfo();
		if (ssd == null)
			return 0;

		NamedItem component = ssd.getInstrument();
		if (component == null)
			return 0;

		int resolution = component.getAmount();

		long interval = 0;
		switch (cycle) {
		case "intraday":
			interval = TimeUnit.MINUTES.toMillis(resolution);
			return interval;
		case "day":
			interval = TimeUnit.DAYS.toMillis(resolution);
			return interval;
		case "week":
			interval = TimeUnit.DAYS.toMillis(7);
			return interval;
		case "month":
			interval = TimeUnit.DAYS.toMillis(30);
			return interval;
		case "quarterly":
			interval = TimeUnit.DAYS.toMillis(3 * 30);
			return interval;
		case "yearly":
			interval = TimeUnit.DAYS.toMillis(365);
			return interval;
		}
		return 0;
	}

	/**
	 * Seconds round up, so 1 ms shows as 00:01. For example, 3725000 ms is 3725 s, which gives 62
	 * minutes, then 1 hour, 2 minutes and 5 seconds, shown as "01:02:05". 90000 s gives "1d 1h".
	 * 40 days gives "1m 10d", because a month counts as 30 days.
	 */
	private String formatDuration(long duration) {
		long display = duration;
		if (display < 0)
			display = 0;

		// Convert to seconds
		long secs = (long) Math.ceil(((double) display) / 1000.0);

		if (secs == 0)
			return null;

		// Under a minute there is no hour part; for example, 45 s gives "00:45".
		if (secs < 60)
			return String.format("00:%02d", secs);

		// Convert to minutes
		long mins = TimeUnit.SECONDS.toMinutes(secs);
		long remSecs = secs % 60;
		if (mins < 60)
			return String.format("%02d:%02d", mins, remSecs);

		// Convert to hours
		long hrs = TimeUnit.SECONDS.toHours(secs);
		mins = mins % 60;
		if (hrs < 24)
			return String.format("%02d:%02d:%02d", hrs, mins, remSecs);

		// Convert to days
		long days = TimeUnit.SECONDS.toDays(secs);
		hrs = hrs % 24;
		
		if(days < 30)
			return days +"d "+hrs+"h";
		else
			return (days/30)+"m "+(days%30)+"d";
	}

	/**
	 * Because startTimer keeps a running timer, a refresh only starts one when none exists, for
	 * example after the setting was turned on before a supported series loaded.
	 */
	final void refresh() {
		this.startTimer();
	}

	/**
	 * Returns false when disabled, before the name is looked up; a null model or name also gives
	 * false, since none of the equals calls match.
	 */
	public boolean isSupportedBarType() {
		// If not enabled
		if (!this.enabled)
			return false;

		// Check for bar types
		String serieName = getSeriesName(this.model);
		return "intraday".equals(serieName) || "day".equals(serieName) || "week".equals(serieName)
				|| "quarterly".equals(serieName) || "month".equals(serieName) || "yearly".equals(serieName);
	}

	public boolean hasCountdownText() {
		return (this.countdownText != null);
	}

	/**
	 * A null settings object or an unchanged value returns without touching the timer, so
	 * listeners hear only real changes.
	 */
	public void onSettingsChanged(ChartSettings3 settings2) {
		if (settings2 == null)
			return;

		boolean oldVal = this.enabled;
		// setting
		boolean newVal = settings2.getBoolean("Show Countdown To Bar Close");

		if (oldVal == newVal)
			return;

		this.enabled = newVal;

		if (this.enabled)
			this.startTimer();
		else
			this.stopTimer();

		this.notifyEnabledChanged(this.enabled);
	}

	// Evaluates whether the current point is the last bar
	public boolean isLastBar() {
		// Takes getFirst of the start-time series as the current point. The answer is true when
		// that point equals the saved bar type, or else when it equals the last item of the plot
		// model. It is false when the model, series or point is missing, or when the plot model is
		// empty.
		if (this.model == null)
			return false;

		SeriesAccessor dataSet = this.model.getStartTime();
		if (dataSet == null)
			return false;

		PriceBar lastPoint = (PriceBar) dataSet.getFirst();
		if (lastPoint == null)
			return false;

		// If we match the saved bar type....
		if (this.matchesBarType()) {
			return true;
		} else {
			// Fallback behavior...
			ObjectListView series = dataSet.getPlotModel();
			if (series != null && series.size() > 0) {
				PriceBar lastbar = (PriceBar) series.get(series.size() - 1);
				return lastPoint.equals(lastbar);
			}
		}

		return false;
	}

	public void setBarType(PriceBar barType) {
		this.barType = barType;
	}

	/**
	 * False without a model or a saved bar type; otherwise the saved bar is compared with the
	 * series' first item.
	 */
	public boolean matchesBarType() {
		if (this.model == null || barType == null)
			return false;
		SeriesAccessor dataSet = this.model.getStartTime();
		if (dataSet == null)
			return false;
		PriceBar lastPoint = (PriceBar) dataSet.getFirst();
		return this.barType.equals(lastPoint);
	}

}
