package CVS.indicators;

import CVS.LifecycleObject;
import CVS.chart.LookbackLimit;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.HistoricalApi;
import CVS.quotes.PositionField;
import CVS.quotes.RangeUnit;
import CVS.quotes.ReportBlockReader;
import CVS.quotes.ReportCounter;
import CVS.quotes.ServerAPI;
import CVS.util.CalendarClock;

import java.util.Calendar;
import java.util.Objects;

/**
 * This class manages loading the Commitment of Traders (COT) report data
 * from the server. It is used by COT indicators.
 * 
 */
class CotSeries extends LifecycleObject
{
	/**
	 * Passed to each CotRecord built from the report.
	 */
	final CotIndicator owner;

	/**
	 * The key for this symbol.
	 */
	private DateBarKey reportKey;

	/**
	 * A list of {@link CotRecord}.
	 */
	private ObjectList series;

	/**
	 * Remembers whether we are still loading.
	 */
	private volatile boolean loading;

	/**
	 * setMode replaces the cursor. Until then, records are matched by day.
	 */
	private CotDateCursor cursor;

	/**
	 * Constructor.
	 */
	public CotSeries(CotIndicator owner, DateBarKey key)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.reportKey = key;
		cursor = new CotDateCursor(this, TradingPeriod.TRADING_DATE);
		// Set before the thread starts, so a findRecord that runs first waits for the load instead
		// of seeing a null series.
		loading = true;
		// Start loading thread
		new CotLoadThread(this, "COT ("
			+ key.getDate() + ") init").start();
	}

	@Override
	public void release()
	{
		if(isReleased2())
			return;
		if(series != null)
			series.release();
		// Clearing the flag also ends any findRecord wait in progress.
		loading = false;
		super.release();
	}

	/**
	 * @return Returns the reportKey.
	 */
	public DateBarKey getReportKey()
	{
		return reportKey;
	}

	/**
	 * Loads the report series from the server.
	 */
	final void loadSeries()
	{
		// Runs on the loading thread. A series released beforehand sends no request.
		if(isReleased2())
			return;
		// Get the contract from the symbol
		Contract contract = ContractFactory.getInstance()
			.createContract(reportKey.getDate());
		// Get the lookback period
		RangeUnit rangeUnit = null;
		// With no lookback limit, the request goes out with a null unit and zero amount.
		long amount = 0;
		LookbackLimit lookback = reportKey.getBar();
		if(lookback != null)
		{
			// Type 0 requests back to a timestamp and type 3 a number of bars. Every other type is
			// turned into a number of days.
			if(lookback.getType() == 0)
			{
				rangeUnit = RangeUnit.TIMESTAMP;
				amount = lookback.getTimestamp();
			}
			else if(lookback.getType() == 3)
			{
				rangeUnit = RangeUnit.BARS;
				amount = lookback.getCount();
			}
			else
			{
				rangeUnit = RangeUnit.DAYS;
				amount = LookbackLimit.daysBack(lookback);
			}
		}
		HistoricalApi api = ServerAPI.getInstance()
			.getCustomerHandler();
		ReportBlockReader reportBlock = api.requestCot(api
			.getLabel(contract), reportKey.getDate(), rangeUnit,
			amount);
		// Fail.
		if(reportBlock == null)
		{
			// On failure the series stays null, so findRecord returns null for every date once
			// loading ends.
			return;
		}
		// Check to see if we released.
		if(isReleased2())
		{
			// The series may have been released while waiting for the server. The block is then
			// freed without parsing.
			reportBlock.release();
			return;
		}
		/*
		 * The rest of this parses the report to create
		 * the series.
		 */
		int year;
		int month;
		int day;
		int week;
		long pMerchProcUserLong;
		long pMerchProcUserShort;
		long swapDealersLong;
		long swapDealersShort;
		long managedLong;
		long managedShort;
		long otherReportablesLong;
		long otherReportablesShort;
		long nonreportableLong;
		long nonreportableShort;
		long producerNet;
		long managedMoneyNet;
		long nonreportableNet;
		CalendarClock clock = CalendarClock.getServerCalendar();
		// We will create a list of the results. It will be the
		// same size as the number of blocks that we received
		series = new ObjectList(reportBlock.getBlockCount());
		for(int indx = 0; indx < reportBlock.getBlockCount(); ++indx)
		{
			ReportCounter counter = reportBlock.getReportBlock(indx);
			year = counter
				.getPeriodCount(CVS.quotes.TradingPeriod.TRADING_YEAR);
			month = counter
				.getPeriodCount(CVS.quotes.TradingPeriod.TRADING_MONTH);
			day = counter
				.getPeriodCount(CVS.quotes.TradingPeriod.TRADING_DAY);
			// Set the calendar to be here
			clock.setField(Calendar.YEAR, year);
			// Report months run 1 to 12 and Calendar months 0 to 11, e.g. March 3 becomes 2.
			clock.setField(Calendar.MONTH, month - 1);
			clock.setField(Calendar.DAY_OF_MONTH, day);
			// The week is relative to the year
			week = clock.getField(Calendar.WEEK_OF_YEAR);
			// If it is December, we are looking for the last
			// week of the year, but we got back 1
			if(week == 1 && month == 12)
			{
				// So go to back, subtract a week
				clock.addToField(Calendar.DAY_OF_MONTH, -7);
				// and get the week number
				week = clock.getField(Calendar.WEEK_OF_YEAR) + 1;
			}
			pMerchProcUserLong = counter
				.getPositionCount(PositionField.PRODUCER_MERCHANT_PROCESSOR_USER_LONG);
			pMerchProcUserShort = counter
				.getPositionCount(PositionField.PRODUCER_MERCHANT_PROCESSOR_USER_SHORT);
			swapDealersLong = counter
				.getPositionCount(PositionField.SWAP_DEALERS_LONG);
			swapDealersShort = counter
				.getPositionCount(PositionField.SWAP_DEALERS_SHORT);
			managedLong = counter
				.getPositionCount(PositionField.MANAGED_MONEY_LONG);
			managedShort = counter
				.getPositionCount(PositionField.MANAGED_MONEY_SHORT);
			otherReportablesLong = counter
				.getPositionCount(PositionField.OTHER_REPORTABLES_LONG);
			otherReportablesShort = counter
				.getPositionCount(PositionField.OTHER_REPORTABLES_SHORT);
			nonreportableLong = counter
				.getPositionCount(PositionField.NONREPORTABLE_POSITIONS_LONG);
			nonreportableShort = counter
				.getPositionCount(PositionField.NONREPORTABLE_POSITIONS_SHORT);
			// Producer net adds producer/merchant/processor/user and swap dealer nets, e.g. longs
			// 100 and 40 with shorts 70 and 10 give 30 + 30 = 60. Managed money net adds other
			// reportables the same way.
			producerNet = (pMerchProcUserLong - pMerchProcUserShort)
				+ (swapDealersLong - swapDealersShort);
			managedMoneyNet = (managedLong - managedShort)
				+ (otherReportablesLong - otherReportablesShort);
			nonreportableNet = nonreportableLong
				- nonreportableShort;
			CotRecord record = new CotRecord(owner, year, month,
				day, week, producerNet, managedMoneyNet,
				nonreportableNet);
			series.add(record);
		}
		// The calendar, with its fields changed, is stored back as the server calendar.
		CalendarClock.setServerCalendar(clock);
		// And release the data.
		reportBlock.release();
	}

	/**
	 * The loading phase is over.
	 */
	final void finishLoad()
	{
		// Wake up
		loading = false;
	}

	/**
	 * Looks for a value for data bar.
	 * 
	 * @param date
	 *            The date to search for a date bar value.
	 * @return A value for the date bar time.
	 */
	public CotRecord findRecord(long date)
	{
		// Make sure that we are not released 
		if(isReleased2())
			return null;
		// Make sure we loaded the data yet.
		while(loading)
		{
			// Wait 10 ms
			try
			{
				// Polls every 10 ms until finishLoad or release clears the flag. An interrupt ends
				// the wait early and whatever is loaded is searched.
				Thread.sleep(10);
			}
			catch(Throwable ignore)
			{
				break;
			}
		}
		// Doesn't look like we got it.
		if(series == null)
			return null;
		// We will do a binary search.
		int min = 0;
		// The binary search relies on the blocks arriving in ascending date order, since the list
		// is filled in block order.
		int max = series.size() - 1;
		// Load the cursor with values for this date.
		cursor.loadDate(date);
		byte comp;
		CotRecord mid;
		// Go until we are done.
		while(min <= max)
		{
			// The midpoint of the range, e.g. 0 and 9 give 4.
			int half = (min + max) >> 1;
			// Get the entry to compare
			mid = (CotRecord)series.get(half);
			// Compare to the entry to search for
			comp = cursor.compareRecord(mid);
			if(comp == 0)
				return mid;
			// A negative result means the sought date is before this record, so the upper half is
			// dropped.
			if(comp < 0)
				max = half - 1;
			else
				min = half + 1;
		}
		// Didn't find it.
		return null;
	}

	/**
	 * Sets the mode used to match records to dates.
	 */
	public void setMode(TradingPeriod newMode)
	{
		// Each findRecord loads its date into the cursor, so a new cursor needs nothing carried
		// over.
		cursor = new CotDateCursor(this, newMode);
	}
}
