package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

/**
 * Bar times for the studies that need the bar layout of a chart: each request gets a SeriesBuffer
 * with the open and close times of its bars, read from the historical bars of its contract, and
 * refreshed each minute while someone observes it.
 */
public class ChartApi extends EventSourceBase {
	private static final long REFRESH_MILLIS = 60000L;
	private static final long DAY_MILLIS = 86400000L;

	private final ObjectList buffers = new ObjectList(1);
	private OwnerRefreshTask refreshTask;
	private int requestCount;

	ChartApi() {
		super("ChartAPI");
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		doStart();
		buffers.release();
		super.release();
	}

	/**
	 * The buffer of the request, shared with its other observers; its bars are loaded when it is
	 * first asked for.
	 */
	public synchronized SeriesBuffer subscribe(SeriesRequest request, BarObserver observer) {
		SeriesBuffer buffer = findBuffer(request);
		if (buffer == null) {
			BarComparator comparator = new BarComparator(this, request.getResolution(),
					request.getAnchor(), request.getInstrument());
			buffer = new SeriesBuffer(this, request, comparator);
			buffers.add(buffer);
			loadBars(buffer);
		}
		buffer.addListener(observer);
		return buffer;
	}

	/** The buffer is dropped with its last observer. */
	public synchronized void unsubscribe(SeriesRequest request, BarObserver observer) {
		SeriesBuffer buffer = findBuffer(request);
		if (buffer == null) {
			return;
		}
		buffer.removeListener(observer);
		if (buffer.getListenerCount() == 0) {
			buffers.removeIdentity(buffer);
			buffer.getComparator().release();
			buffer.dispose();
		}
	}

	/**
	 * Reloads the bars of every buffer; observers hear of each bar added since the last load.
	 */
	synchronized void resetNotified() {
		for (int i = 0; i < buffers.size(); i++) {
			SeriesBuffer buffer = (SeriesBuffer) buffers.get(i);
			int known = buffer.getBarCount();
			loadBars(buffer);
			for (int n = 0; n < buffer.getListenerCount(); n++) {
				BarObserver observer = buffer.getListener(n);
				for (int b = known; b < buffer.getBarCount(); b++) {
					observer.onBarAdded(buffer, buffer.getBar(b));
				}
			}
		}
	}

	private SeriesBuffer findBuffer(SeriesRequest request) {
		for (int i = 0; i < buffers.size(); i++) {
			SeriesBuffer buffer = (SeriesBuffer) buffers.get(i);
			if (buffer.getRequest() == request) {
				return buffer;
			}
		}
		return null;
	}

	/**
	 * Fills the buffer from the historical bars of the request's window: each bar opens at its
	 * timestamp and closes where the next one opens, the last one a bar period later.
	 */
	private void loadBars(SeriesBuffer buffer) {
		SeriesRequest request = buffer.getRequest();
		Contract contract = request.getInstrument();
		Resolution2 resolution = request.getResolution();
		if (contract == null || resolution == null) {
			return;
		}
		boolean intraday = resolution.getType() == ResolutionType.INTRADAY;
		int count = Math.max(1, resolution.getCount());
		long period = intraday ? count * 60000L : count * DAY_MILLIS;
		WindowSpec window = request.getWindow();
		int days = window == null ? 1 : Math.max(1, window.getCount());
		long to = System.currentTimeMillis();
		long from = to - days * DAY_MILLIS;
		ReportBarReader reader = null;
		try {
			reader = ServerAPI.getInstance().getCustomerHandler().requestChart(
					"bars" + (++requestCount), contract,
					intraday ? BarType2.MINUTELLY : BarType2.DAILY, count, from, to, RefreshMode.DEFAULT);
			if (reader == null) {
				return;
			}
			buffer.clearBars();
			int bars = reader.getBarCount();
			for (int i = 0; i < bars; i++) {
				long open = reader.getBarRecord(i).getBarLong(BarField.TIMESTAMP);
				long close = i + 1 < bars ? reader.getBarRecord(i + 1).getBarLong(BarField.TIMESTAMP)
						: open + period;
				buffer.addBar(new BarTimes(this, open, close, Math.min(to, close), i));
			}
			for (int n = 0; n < buffer.getListenerCount(); n++) {
				buffer.getListener(n).onUpdate(buffer);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "chart api - load the bars of " + contract);
		} finally {
			if (reader != null) {
				reader.release();
			}
		}
	}

	@Override
	protected void doOpen() {
		refreshTask = new OwnerRefreshTask(this);
		TimerRegistry.getInstance().getGroup("ChartAPI").attachRepeating(refreshTask, REFRESH_MILLIS, REFRESH_MILLIS);
	}

	@Override
	protected synchronized void doStart() {
		if (refreshTask != null) {
			refreshTask.cancelSafely();
			refreshTask = null;
		}
		for (int i = 0; i < buffers.size(); i++) {
			SeriesBuffer buffer = (SeriesBuffer) buffers.get(i);
			buffer.getComparator().release();
			buffer.dispose();
		}
		buffers.clear();
	}

	@Override
	protected void doStop() {
		doStart();
	}

	@Override
	protected void applySettings(TimedFlag flag) {
		resetNotified();
	}

	@Override
	protected void applyProperties(Completable completable) {
		resetNotified();
	}
}
