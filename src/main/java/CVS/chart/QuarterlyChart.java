/*
 * Builds quarterly bars for an Excel-backed chart. prepareLoad loads through the base class when
 * the instrument's type equals the source descriptor's code and a writer exists; otherwise it
 * creates a source chart at the Excel resolution and folds its bars into one bar per calendar
 * quarter. toChartTime gives the quarter start used as the grouping key, and mergeSeries combines
 * each group. Rows parsed through appendRow always end with flags set to 1.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import java.util.Calendar;

public class QuarterlyChart extends ExcelChartBase {
	private RecordParser writer;

	public QuarterlyChart(ChartDescriptor xDescriptor,
			DataSource2 dataSource, ChartSettings2 settings) {
		super(xDescriptor, dataSource, settings);

		this.writer = IntervalRegistry.getInstance()
				.getCachedPage("quarterly", (byte) 0);
	}

	@Override
	public void markDone() {
		if (!isStarted())
			super.markDone();
	}

	@Override
	protected void prepareLoad(ModeFlags forceReload) {
		try {
			SeriesDescriptor source = getSymbolInfo();
			if (source == null) {
				return;
			}
			ChartDescriptor sourceDescriptor = createSourceDescriptor();
			String requestCode = source.getInstrument().getType();
			String sourceCode = sourceDescriptor.getCode();

			if ((requestCode == null) || (sourceCode == null)) {
				return;
			}

			boolean hasDirectData = requestCode.equals(sourceCode);
			IntervalRegistry registry = IntervalRegistry.getInstance();
			// A differing code is accepted only when IntervalRegistry reports the two as
			// compatible; otherwise nothing is loaded.
			boolean isValidInterval = hasDirectData
					|| registry.isCompatibleInterval(requestCode,
							sourceCode);
			if (!isValidInterval) {
				return;
			}

			// Direct loading needs a writer; with a null writer, a matching code falls through to
			// aggregation.
			if ((this.writer != null) && hasDirectData) {

				super.prepareLoad(forceReload);
				return;
			}

			AbstractChart chart = createRenderer().createChart(
					sourceDescriptor, getDataSource2(), forceReload,
					getInstrument());
			if (chart == null) {
				return;
			}
			// Aggregation is skipped once the series is finished, but the source chart is still
			// marked done below.
			if (!isFinished()) {

				// Bars of the source chart are combined per quarter.
				ObjectList buffer = new ObjectList(3);
				long previousKey = 0L;

				SeriesCollection bars = chart.getBars();
				for (int i = 0; i < bars.size(); ++i) {
					PriceBar item = bars.get(i);

					// openInterest carries the bar's time here; bars join a group while their
					// quarter start stays the same, so each quarter forms one group only if its
					// source bars are contiguous.
					long chartTime = toBarTime(item.openInterest, item.status);

					if (chartTime != previousKey) {
						if (buffer.size() > 0) {
							PriceBar combined = mergeSeries(buffer.getView());
							// Flushed groups get status 1 and their openInterest replaced by the
							// quarter start.
							combined.status = 1;
							combined.openInterest = toBarTime(
									combined.openInterest, combined.status);
							addToStorage(combined);
							buffer.clear();
						}
						previousKey = chartTime;
					}
					buffer.add(item);
				}

				if (buffer.size() > 0) {
					// The last group is stored as mergeSeries returns it, keeping the last bar's
					// status and openInterest.
					PriceBar combined = mergeSeries(buffer.getView());
					addToStorage(combined);
				}

				buffer.release();
			}

			chart.markDone();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Charts - init");
		}
	}

	/**
	 * Describes the source chart with the same name and label, the Excel source's resolution,
	 * length 1 and the symbol's period settings; any error is reported and gives null.
	 */
	private ChartDescriptor createSourceDescriptor() {
		ChartDescriptor result = null;
		try {
			String code = getChartSpec().getName();
			String period = getDataSource2().getXlsSource().getResolution();
			int length = 1;
			LookbackLimit lookbackPeriod = ChartFactory.buildPeriod(period,
					length);

			ContinuationSettings calendarSource = getSymbolInfo()
					.getPeriod();
			result = new ChartDescriptor(code, period, length,
					lookbackPeriod, calendarSource);
			result.setLabel(getChartSpec().getLabel());
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"Charts - generateSourceDescriptor");
		}

		return result;
	}

	/**
	 * Open and previous settlement come from the first bar; close, flags, volume, openInterest and
	 * status from the last; high and low are combined over all bars; timestamp is summed over the
	 * bars. An empty view gives null.
	 */
	private PriceBar mergeSeries(ObjectListView series) {
		if (series.size() == 0) {
			return null;
		}

		PriceBar first = createPoint();
		PriceBar firstItem = (PriceBar) series.first();
		PriceBar lastItem = (PriceBar) series.last();
		first.first = firstItem.first;
		first.last = lastItem.last;
		first.high = firstItem.high;
		first.low = firstItem.low;
		first.timestamp = firstItem.timestamp;
		first.flags = lastItem.flags;
		first.volume = lastItem.volume;
		first.prevSettlement = firstItem.prevSettlement;
		first.openInterest = lastItem.openInterest;
		first.status = lastItem.status;

		for (int i = 1; i < series.size(); ++i) {
			PriceBar seriesItem = (PriceBar) series.get(i);

			if (seriesItem != null) {
				first.high = MathUtil.maxIgnoringNaN(new double[] {
						first.high, seriesItem.high });
				first.low = MathUtil.minIgnoringNaN(new double[] { first.low,
						seriesItem.low });
				first.timestamp += seriesItem.timestamp;
			}
		}

		return first;
	}

	@Override
	public long toBarTime(long date, int hint) {
		return toChartTime(date);
	}

	// Start of the calendar quarter that contains the timestamp.
	@Override
	public long toChartTime(long timestamp) {
		CalendarClock calendar = CalendarClock
				.getServerCalendar();

		calendar.setTimeInMillis(timestamp);

		int quarterMonth = calendar.getField(Calendar.MONTH) / 3 * 3;

		calendar.setField(Calendar.MONTH, quarterMonth);
		calendar.setField(Calendar.DAY_OF_MONTH, 1);
		calendar.setField(Calendar.HOUR_OF_DAY, 0);
		calendar.setField(Calendar.MINUTE, 0);
		calendar.setField(Calendar.SECOND, 0);
		calendar.setField(Calendar.MILLISECOND, 0);

		long result = calendar.getTimeInMillis();

		CalendarClock.setServerCalendar(calendar);

		return result;
	}

	@Override
	public void appendRow(ObjectList record, PriceBar series) {
		if (this.writer != null) {
			this.writer.parseRecord(record, series);
		}
		// Set even when there is no writer.
		series.flags = 1;
	}

	@Override
	public PriceBar nextRow() {
		return new PriceBar();
	}
}
