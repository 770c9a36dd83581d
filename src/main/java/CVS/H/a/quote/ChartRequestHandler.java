/*
 * Serves chart requests for a backtest. The three requestData variants ignore their range and mode
 * arguments and call requestChart. requestChart picks a history start before the Start Time
 * parameter, loads a ChartHistory ending at Start Time, and tracks it in activeCharts so release()
 * can free it. Single-bar and point-and-figure requests give null. A null tradingContext marks the
 * handler as released, and requestChart checks it again under the activeCharts lock after loading.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.chart.provider.ChartsDataSource;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.FutureMonthCode;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.IntervalSource;
import CVS.quotes.RangeUnit;
import CVS.quotes.RefreshMode;
import CVS.quotes.ReportBarReader;
import CVS.schedule.SessionHours;
import CVS.schedule.TimeOfDay;
import CVS.algo.AlgoLogger;
import CVS.algo.BacktestParams;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.Timestamps;

import java.util.Calendar;
import java.util.Date;

import qst.trading.params.ValueDate;

class ChartRequestHandler extends LifecycleObject implements ChartsDataSource {

	private BacktestParams tradingContext;
	private AlgoLogger logger;
	private ObjectList activeCharts;

	public ChartRequestHandler(BacktestParams trading, AlgoLogger log) {
		tradingContext = trading;
		logger = log;
		activeCharts = new ObjectList(1);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		// This is the same lock that requestChart takes to register charts. Since tradingContext
		// is cleared inside it, no chart can be added after this loop has released the others.
		synchronized (activeCharts) {
			for (ChartHistory chart : (Iterable<ChartHistory>) activeCharts)
				chart.release();
			activeCharts.release();
			tradingContext = null;
		}
		logger = null;
		super.release();
	}

	@Override
	public String generateRequestId(Contract contract) {
		// Stays "-" once released; otherwise it is the contract name plus the formatted Start Time
		// and Stop Time.
		String requestId = "-";
		BacktestParams trading = tradingContext;
		if (trading != null) {
			ValueDate dateStart = (ValueDate) trading.getValue(trading.findParam("Start Time"));
			ValueDate dateStop = (ValueDate) trading.getValue(trading.findParam("Stop Time"));
			String from = Timestamps.timestampFor(dateStart.value().getTime()), to = Timestamps.timestampFor(dateStop.value().getTime());
			requestId = contract.getName() + "-" + from + "-" + to;
		}
		return requestId;
	}

	// ==============DATA REQUEST INTERFACE===============

	@Override
	public ReportBarReader requestData(String requestId, Contract instrument, BarType2 barType,
			int barSpec, RangeUnit fromType, long fromValue, RefreshMode mode) {
		// Range, mode and alignment arguments are ignored; the window always ends at the Start
		// Time parameter.
		return requestChart(requestId, instrument, barType, barSpec);
	}

	@Override
	public ReportBarReader requestDataWithAlignment(String requestId, Contract instrument, BarType2 barType,
			int barSpec, RangeUnit fromType, long fromValue, RefreshMode mode, boolean firstLookAhead,
			boolean displayContinuous, int displayMode) {
		return requestChart(requestId, instrument, barType, barSpec);
	}

	@Override
	public ReportBarReader requestDataWithContinuation(String requestId, Contract instrument, BarType2 barType, int barSpec,
			RangeUnit fromType, long fromValue, RefreshMode mode, boolean lookAhead,
			int daysAhead, FutureMonthCode anchorDate, boolean useAnchorDate, Boolean isCFD) {
		return requestChart(requestId, instrument, barType, barSpec);
	}

	// ==================BAR REQUEST===================

	@Override
	public DailyBarRecord requestBarData(Contract instrument, BarType2 barType, int barSpec,
			RangeUnit fromType, long fromValue, RefreshMode mode, boolean async) {
		return requestBar(instrument, barType, barSpec);
	}

	@Override
	public DailyBarRecord requestBarDataWithAlignment(Contract instrument, BarType2 barType, int barSpec,
			RangeUnit fromType, long fromValue, RefreshMode mode, boolean async, boolean displayWithContinuation,
			boolean showFirstLookAhead, int limitTrading) {
		return requestBar(instrument, barType, barSpec);
	}

	@Override
	public DailyBarRecord requestBarDataWithContinuation(Contract instrument, BarType2 barType, int barSpec,
			RangeUnit fromType, long fromValue, RefreshMode mode, boolean async, boolean lookAhead,
			int daysAhead, FutureMonthCode anchorDate, boolean useAnchorDate, Boolean isCFD) {
		return requestBar(instrument, barType, barSpec);
	}

	/**
	 * Single-bar requests always give null.
	 */
	private DailyBarRecord requestBar(Contract instrument, BarType2 barType, int barSpec) {
		return null;
	}

	@Override
	public IntervalSource requestPFData(String requestId, Contract instrument, double barSpec,
			int fromDate, RefreshMode mode) {
		return null;
	}

	private ReportBarReader requestChart(String requestId, Contract contract, BarType2 barType, int barSpec) {
		BacktestParams trading = tradingContext;
		if (trading == null)// not active
			return null;
		logger.log("Chart - request: " + contract + " " + barType + " " + barSpec);
		ChartHistory delegate = null;
		// The calendar is passed back to setServerCalendar after the try block, whether or not
		// loading succeeded.
		CalendarClock calendar = CalendarClock.getServerCalendar();
		try {
			ValueDate dateStart = (ValueDate) trading.getValue(trading.findParam("Start Time"));
			calendar.setTimeInMillis(dateStart.value().getTime());
			// Intraday types step back barLength times 1000 minutes: 5-minute bars go back 5000
			// minutes, while price change, range, volume and tick bars go back 1000.
			if (barType == BarType2.MINUTELLY || barType == BarType2.PRICE_CHANGE || barType == BarType2.PRICE_RANGE
					|| barType == BarType2.VOLUME || barType == BarType2.TICKS) {
				// set spec bars count
				int barLength = barType == BarType2.MINUTELLY ? barSpec : 1;
				calendar.setTimeInMillis(calendar.getTimeInMillis() - barLength * 60 * 1000 * 1000L);
				// reset to session open
				SessionHours hours = ExchangesData.getInstance().getIconFor(contract.getInstrument())
						.scheduleFor(dateStart.value().getTime());
				TimeOfDay session_open = hours.getOpen();
				int hour = calendar.getField(Calendar.HOUR_OF_DAY);
				int minute = calendar.getField(Calendar.MINUTE);
				// If the stepped-back time is before the session open, it belongs to the previous
				// day's session.
				if (hour < session_open.getHour() || hour == session_open.getHour() && minute < session_open.getMinute()) {
					// evaluate last day date
					calendar.addToField(Calendar.DAY_OF_MONTH, -1);
				}
				// reset to session open day
				int day_of_week = calendar.getField(Calendar.DAY_OF_WEEK);
				// Overnight sessions step back over Friday and Saturday, and other sessions over
				// Saturday and Sunday; then the time is set to the session open. Example: a Monday
				// 10:00 start with 1-minute bars and a 9:30 day session goes back 1000 minutes to
				// Sunday 17:20, which moves back to Friday 9:30.
				if (hours.isOvernight()) {
					while (day_of_week == Calendar.SATURDAY || day_of_week == Calendar.FRIDAY) {
						calendar.addToField(Calendar.DAY_OF_MONTH, -1);
						day_of_week = calendar.getField(Calendar.DAY_OF_WEEK);
					}
				} else {
					while (day_of_week == Calendar.SATURDAY || day_of_week == Calendar.SUNDAY) {
						calendar.addToField(Calendar.DAY_OF_MONTH, -1);
						day_of_week = calendar.getField(Calendar.DAY_OF_WEEK);
					}
				}
				calendar.setField(Calendar.HOUR_OF_DAY, session_open.getHour());
				calendar.setField(Calendar.MINUTE, session_open.getMinute());
				calendar.setField(Calendar.SECOND, 0);
				calendar.setField(Calendar.MILLISECOND, 0);
			} else if (barType == BarType2.DAILY) {
				// set years to back
				calendar.addToField(Calendar.YEAR, -4);
			} else if (barType == BarType2.WEEKLY) {
				// set years to back
				calendar.addToField(Calendar.YEAR, -25);
			} else if (barType == BarType2.MONTHLY) {
				// set years to back
				calendar.addToField(Calendar.YEAR, -50);
			}
			// For any other bar type the calendar keeps Start Time, so from and to are the same
			// moment.
			Date fromDate = calendar.getTime();
			Date toDate = dateStart.value();
			delegate = new ChartHistory(contract, barType, barSpec, fromDate, toDate, logger);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "TAG - request chart for: " + requestId);
		}
		CalendarClock.setServerCalendar(calendar);
		synchronized (activeCharts) {
			// The handler was released while the chart was loading, so the chart is freed instead
			// of tracked.
			if (delegate != null && tradingContext == null) {
				delegate.release();
				delegate = null;
			}
			if (delegate != null)
				activeCharts.add(delegate);
		}
		// Null when loading threw or the handler was released; only loaded charts are added to activeCharts.
		return delegate;
	}

}
