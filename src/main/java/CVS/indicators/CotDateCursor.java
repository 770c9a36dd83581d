package CVS.indicators;

import CVS.util.CalendarClock;

import java.util.Calendar;
import java.util.Objects;

/**
 * Holds one bar's date fields and compares them with a CotRecord, by year and week in weekly mode
 * and by year, month and day otherwise.
 */
class CotDateCursor
{
	/**
	 * The mode we are using.
	 */
	private TradingPeriod mode;

	/**
	 * The week of the year.
	 */
	private int weekOfYear;

	/**
	 * Year
	 */
	private int year;

	/**
	 * Month
	 */
	private int month;

	/**
	 * Day
	 */
	private int day;

	/**
	 * Constructor.
	 */
	public CotDateCursor(CotSeries series, TradingPeriod mode)
	{
		Objects.requireNonNull(series);
		this.mode = mode;
	}

	/**
	 * Loads date values as requested.
	 */
	public void loadDate(long date)
	{
		CalendarClock clock = CalendarClock.getServerCalendar();
		clock.setTimeInMillis(date);
		weekOfYear = clock.getField(Calendar.WEEK_OF_YEAR);
		year = clock.getField(Calendar.YEAR);
		// Stored 1-based to match the months in CotRecord.
		month = clock.getField(Calendar.MONTH) + 1;
		day = clock.getField(Calendar.DAY_OF_MONTH);
		// If it is December, we are looking for the last
		// week of the year, but we got back 1
		if(weekOfYear == 1 && month == 12)
		{
			// So go to back, subtract a week
			clock.addToField(Calendar.DAY_OF_MONTH, -7);
			// and get the week number
			weekOfYear = clock.getField(Calendar.WEEK_OF_YEAR) + 1;
		}
		CalendarClock.setServerCalendar(clock);
	}

	/**
	 * Compares a CotRecord to the date values. What
	 * we consider to be before and after is dependent on whether
	 * we are using the weekly or daily charts.
	 */
	public byte compareRecord(CotRecord record)
	{
		byte retVal;
		if(mode == TradingPeriod.TRADING_WEEK)
		{
			// Only the sign is used by the search. Positive means the cursor date is after the
			// record, e.g. week 10 against week 8 gives 2.
			retVal = (byte)(year - record.getYear());
			if(retVal == 0)
			{
				retVal = (byte)(weekOfYear - record
					.getWeek());
			}
			return retVal;
		}
		retVal = (byte)(year - record.getYear());
		if(retVal == 0)
		{
			retVal = (byte)(month - record.getMonth());
			if(retVal == 0)
			{
				retVal = (byte)(day - record.getDay());
			}
		}
		return retVal;
	}
}
