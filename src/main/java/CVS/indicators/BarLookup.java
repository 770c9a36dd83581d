/*
 * Subscribes to a bar series for the host indicator and answers time lookups against it. The
 * constructor builds a SourceContext request, subscribes through the service locator's chart
 * handler and keeps the returned buffer. getPrimaryValue and getSecondaryValue binary-search that
 * buffer and return a bar's open or close time, or 0 when no bar matches. The handler's callbacks
 * reset and repaint the host on a full update, or refresh the host at the matching chart point
 * when a bar is added. release unsubscribes and drops the buffer, after which every lookup returns
 * 0.
 */
package CVS.indicators;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.ChartSurface;
import CVS.chart.PriceBar;
import CVS.contract.Contract;
import CVS.quotes.BarObserver;
import CVS.quotes.BarTimes;
import CVS.quotes.SeriesBuffer;
import CVS.quotes.ServiceLocator;

import java.util.Objects;

class BarLookup extends LifecycleObject implements BarObserver {

	private SeriesBuffer bars;
	private SourceContext dataFeed;
	final AllMonthsVolumeOpenInterest host;

	public BarLookup(AllMonthsVolumeOpenInterest calendar, Contract chart, SourceSlot basisResolution, BarPeriodSpec timeWindow,
			BarSessionSpec ap, SessionOptions sessFilter) {

		super();
		host = Objects.requireNonNull(calendar);
		// dataFeed must be assigned before loadBars, because the subscription is made with this
		// request object.
		dataFeed = new SourceContext(this, chart, basisResolution, timeWindow, ap, sessFilter);
		bars = loadBars();
	}

	// ---------------------------------------------------------------------------------------
	// life cycle
	// ---------------------------------------------------------------------------------------

	/**
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() {

		if (isReleased2()) {
			return;
		}
		// Unsubscribing has to happen before dataFeed is cleared, since unsubscribe is handed the
		// same request that was used to subscribe.
		unloadBars();
		bars = null;
		dataFeed = null;
		super.release();
	}

	// ---------------------------------------------------------------------------------------
	// instance related methods
	// ---------------------------------------------------------------------------------------

	private BarTimes findBar(long time, int resIndex) {

		// The field is read once, so the null check and the search below both work on the same
		// buffer.
		SeriesBuffer bars = this.bars;
		if (bars == null) {
			return null;
		}

		// binary search by last update time; a bar matches when its index fits and it lies within one day
		long timeAllowance = 86400000L;
		int beginPos = 0;
		int endPos = bars.getBarCount() - 1;
		// The search assumes the bars are ordered by ascending last-update time. A bar inside the
		// one-day window but carrying another index does not stop the search; the search keeps
		// moving by time alone.
		while (beginPos <= endPos) {
			int index = (beginPos + endPos) >> 1;
			BarTimes bar = bars.getBar(index);
			if (bar == null) {
				return null;
			}
			if (bar.getIndex() == resIndex && Math.abs(bar.getLastUpdate() - time) < timeAllowance) {
				return bar;
			}
			if (bar.getLastUpdate() < time) {
				beginPos = index + 1;
			} else {
				endPos = index - 1;
			}
		}
		return null;
	}

	public long getPrimaryValue(long time, int resIndex) {
		BarTimes bar = findBar(time, resIndex);
		return bar == null ? 0l : bar.getOpenTime();
	}

	public long getSecondaryValue(long time, int resIndex) {
		BarTimes bar = findBar(time, resIndex);
		return bar == null ? 0l : bar.getCloseTime();
	}

	private SeriesBuffer loadBars() {
		return ServiceLocator.getInstance().getChartHandler().subscribe(dataFeed, this);
	}

	// ---------------------------------------------------------------------------------------
	// cleanup methods
	// ---------------------------------------------------------------------------------------

	private void unloadBars() {
		ServiceLocator.getInstance().getChartHandler().unsubscribe(dataFeed, this);
	}

	/**
	 * @see BarObserver#onUpdate(SeriesBuffer)
	 */
	@Override
	public void onUpdate(SeriesBuffer localBars) {

		// This is an identity check: any update for a buffer other than the one this lookup
		// subscribed to is ignored.
		if (bars != localBars) {
			return;
		}

		host.reset();
		ChartSurface panel = host.getColorScheme();
		if (panel != null) {
			panel.onAttach();
			panel.repaint();
		}
	}

	/**
	 * @see BarObserver#onBarAdded(SeriesBuffer, BarTimes)
	 */
	@Override
	public void onBarAdded(SeriesBuffer localBars, BarTimes reflectedBar) {

		if (bars != localBars) {
			return;
		}

		AbstractChart skeleton = host.getDataSet();
		if (skeleton == null) {
			return;
		}
		// The added bar is located on the host's chart by its last-update time and index. If there
		// is no chart point, nothing is refreshed.
		PriceBar point = skeleton.getPointAtTime(reflectedBar.getLastUpdate(), reflectedBar.getIndex());
		if (point == null) {
			return;
		}

		host.refreshAndNotify(point);
		skeleton.setCurrentPoint(point);
	}
}
