package CVS.forwardcurve;

import CVS.contract.Contract;
import CVS.contract.FutureMonthCode;
import CVS.contract.YearCode;
import CVS.quotes.PriceConverter;
import CVS.util.CalendarClock;
import CVS.util.StringBuilderPool;

import java.util.Calendar;

/**
 *	Represents one data point in a forward curve series.
 */
public class CurvePoint
{
	/**
	 *	Contract for which this point represents data.
	 */
	private Contract contract;

	/**
	 *	Value of the data point for the current curve.
	 */
	double value;

	/**
	 *	Time value for the contract.
	 */
	long time;

	/**
	 *	Time shown in the text of this point.
	 */
	private long displayTime;

	/**
	 *	Cached string representation.
	 */
	private String cachedText;

	/**
	 *	Creates a new curve point.
	 *
	 *	@param newContract		Contract for which this point represents data.
	 *	@param newValue			Value of this data point.
	 *	@param newDisplayTime	Time shown in the text of this point.
	 */
	CurvePoint(Contract newContract, double newValue, long newDisplayTime)
	{
		contract = newContract;
		value = newValue;
		displayTime = newDisplayTime;
		// The time is fixed at construction from the contract month, not from displayTime.
		time = computeTime(newContract.getMonthCode(), newContract.getYearCode());
	}

	/**
	 *	Returns the value of this point.
	 *
	 *	@return The numeric representation of this data point.
	 */
	public double getValue()
	{
		return value;
	}

	/**
	 *	Returns the time value of this point, as millis.
	 *
	 *	@return	The time of this data point.
	 */
	public long getTime()
	{
		return time;
	}

	/**
	 *	Converts a front month date to a millisecond time value.
	 *
	 *	@param monthCode	Month of the contract.
	 *	@param yearCode		Year of the contract.
	 */
	private long computeTime(FutureMonthCode monthCode, YearCode yearCode)
	{
		CalendarClock cal = CalendarClock.getServerCalendar();
		// The first day of the contract month at midnight on the server calendar. The month number
		// is reduced by one to the zero-based month the calendar takes.
		cal.setDateTime(yearCode.getYear(), monthCode.getMonthNumber()-1, 1, 0, 0, 0);

		long curTime = cal.getTimeInMillis();
		CalendarClock.setServerCalendar(cal);

		return curTime;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// The text is built once and then reused, so later changes to value or the price format
		// are not reflected.
		if(cachedText == null)
		{
			CalendarClock cal = CalendarClock.getServerCalendar();
			cal.setTimeInMillis(displayTime);
			int year = cal.getField(Calendar.YEAR);
			// The month is returned to 1..12. For example, month 3 and day 7 print as "03/07/".
			int month = cal.getField(Calendar.MONTH)+1;
			int day = cal.getField(Calendar.DATE);
			CalendarClock.setServerCalendar(cal);

			// Composes the string representation
			StringBuilder stringBuilder = StringBuilderPool.borrow();
			stringBuilder.append(contract.getName());
			stringBuilder.append(" ~ ");

			if(month < 10)
			{
				stringBuilder.append('0');
			}
			stringBuilder.append(month);
			stringBuilder.append('/');

			if(day < 10)
			{
				stringBuilder.append('0');
			}
			stringBuilder.append(day);
			stringBuilder.append('/');
			stringBuilder.append(year);
			stringBuilder.append(" @");
			// The price is formatted for this point's contract.
			stringBuilder.append(PriceConverter.formatPrice(contract, value));
			cachedText = stringBuilder.toString();
			StringBuilderPool.recycle(stringBuilder);
		}

		return cachedText;
	}
}
