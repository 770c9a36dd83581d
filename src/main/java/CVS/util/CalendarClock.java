/*
 * Wraps one java.util.Calendar and offers static access to borrowed server and local calendar
 * instances and their offsets. Server calls go to HourCalculator and local calls to
 * TimeBucketHelper. A calendar taken with getServerCalendar or its aliases goes back through
 * setServerCalendar or its aliases; getLocalCalendar pairs with setLocalCalendar. Instance methods
 * forward to the wrapped Calendar. The exceptions are getActualMinimum and getActualMaximum, which
 * answer fixed values for common fields, and the name helpers, which return English names.
 */
package CVS.util;

import CVS.Language;
import CVS.ProductConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Wrapper around a calendar; gives access to shared server and local
 * calendar instances and their time offsets.
 *
 */
public class CalendarClock {
	
	private Calendar calendar;
	
	/**
	 * Package-private, so other classes get instances through the static acquire methods.
	 */
	CalendarClock() {
		calendar = Calendar.getInstance();
	}
	
	/**
	 * acquire server calendar instance;
	 */
	public static CalendarClock getServerCalendar() {
		return HourCalculator.getInstance().obtainCalendar();
	}

	/**
	 * Other names under which callers borrow the server calendar and hand it back: the same as
	 * getServerCalendar and setServerCalendar.
	 */
	public static CalendarClock getInstance() {
		return getServerCalendar();
	}

	public static CalendarClock obtain() {
		return getServerCalendar();
	}

	public static CalendarClock acquire() {
		return getServerCalendar();
	}

	public static void release(CalendarClock calendar) {
		setServerCalendar(calendar);
	}

	public static void recycle(CalendarClock calendar) {
		setServerCalendar(calendar);
	}

	public static void releaseCalendar(CalendarClock calendar) {
		setServerCalendar(calendar);
	}

	/**
	 * give the server calendar instance back;
	 * @param calendar - current calendar instance
	 */
	public static void setServerCalendar(CalendarClock calendar) {
		HourCalculator.getInstance().releaseCalendar(calendar);
	}
	
	/**
	 * acquire local calendar instance;
	 */
	public static CalendarClock getLocalCalendar() {
		return TimeBucketHelper.getInstance().acquireCalendar();
	}
	
	/**
	 * give the local calendar instance back;
	 * @param calendar - current calendar instance
	 */
	public static void setLocalCalendar(CalendarClock calendar) {
		TimeBucketHelper.getInstance().releaseCalendar(calendar);
	}
	
	/**
	 * Returns the server time offset.
	 */
	public static long getServerOffset() { 
		// Value comes from HourCalculator.currentHour and is subtracted in currentServerMillis.
		return HourCalculator.getInstance().currentHour();
	}

	/**
	 * Returns current system millis adjusted with server-time offset.
	 */
	public static long currentServerMillis() {
		// Example: offset 3600000 and system time 10000000 give 6400000.
		return System.currentTimeMillis() - getServerOffset();
	}
	
	/**
	 * Returns current Date based on server-time offset;
	 */
	public static Date currentDate() {
		return new Date(currentServerMillis());
	}

	/**
	 * Returns offset of local system;
	 */
	public static long getLocalOffset() { 
		return TimeBucketHelper.getInstance().getOffset();
	}

	/**
	 * Returns HourCalculator.hourOf(millis); nothing is stored in this class.
	 */
	public static long setServerOffset(long millis){
		return HourCalculator.getInstance().hourOf(millis);
	}
	
	/**
	 * Returns TimeBucketHelper.offsetAt(millis); nothing is stored here.
	 */
	public static long setLocalOffset(long millis){
		return TimeBucketHelper.getInstance().offsetAt(millis);
	}

	public void setTimeInMillis(long millis) {

		// The previous time is kept so a failed set leaves the calendar unchanged; the error is
		// reported rather than thrown.
		long time = calendar.getTimeInMillis();
		try {
			calendar.setTimeInMillis(millis);
		} catch (Throwable e) {
			calendar.setTimeInMillis(time);
			ErrorReporter.report(e, getClass(), "Calendar: set time = " + millis);
		}
	}
	
	public void setTime(Date date) {
		this.calendar.setTime(date);
	}
	
	public long getTimeInMillis() {
		return calendar.getTimeInMillis();
	}

	
	public Date getTime() {
		return calendar.getTime();
	}

	
	public void set(int field, int value) {
		calendar.set(field, value);
	}

	public void set(int year, int month, int day) {
		calendar.set(year, month, day);
	}
	
	public void set(int year, int month, int day, int hour, int minute, int second) {
		calendar.set(year, month, day, hour, minute, second);
	}

	
	public int get(int field) {
		return calendar.get(field);
	}

	public int getField(int field) {
		return get(field);
	}

	public void setField(int field, int value) {
		set(field, value);
	}

	public void addToField(int field, int count) {
		add(field, count);
	}

	public void setDate(int year, int month, int day) {
		set(year, month, day);
	}

	public void setDateTime(int year, int month, int day, int hour, int minute, int second) {
		set(year, month, day, hour, minute, second);
	}

	
	public void add(int field, int count) {
		calendar.add(field, count);
	}

	public int getMinimum(int field) {
		return calendar.getMinimum(field);
	}

	
	public int getMaximum(int field) {
		return calendar.getMaximum(field);
	}

	
	public int getLeastMaximum(int field) {
		return calendar.getLeastMaximum(field);
	}


	public int getActualMinimum(int field) {
		// Listed fields get fixed lower bounds; any other field is answered by the wrapped
		// calendar.
		switch (field) {
			
			case Calendar.DAY_OF_WEEK : return Calendar.SUNDAY;
			
			case Calendar.DAY_OF_MONTH: return 1;
			
			case Calendar.MONTH: return Calendar.JANUARY;
			
			case Calendar.HOUR : return 0;
			
			case Calendar.HOUR_OF_DAY : return 0;
			
			case Calendar.MINUTE: return 0;
			
			case Calendar.SECOND: return 0;
			
			case Calendar.MILLISECOND: return 0;
		}
		return calendar.getActualMinimum(field);
	}

	
	public int getActualMaximum(int field) {
		switch (field) {
			
			case Calendar.MONTH: return Calendar.DECEMBER;
			
			case Calendar.DAY_OF_WEEK : return Calendar.SATURDAY;
			
			// Depends on the calendar's current month, e.g. APRIL gives 30. February defers to
			// Calendar, which accounts for leap years.
			case Calendar.DAY_OF_MONTH: switch(get(Calendar.MONTH)) {
			    case Calendar.JANUARY:
			    case Calendar.MARCH:
			    case Calendar.MAY: 
			    case Calendar.JULY:
			    case Calendar.AUGUST: 
			    case Calendar.OCTOBER:
			    case Calendar.DECEMBER: return 31;
			    case Calendar.APRIL :
			    case Calendar.JUNE:
			    case Calendar.SEPTEMBER:
			    case Calendar.NOVEMBER: return 30;
			    case Calendar.FEBRUARY: return calendar.getActualMaximum(field);
			    default: return 7;
			}
			
			// Fixed bounds for time fields: 12-hour clock 0 to 11, 24-hour clock 0 to 23.
			case Calendar.HOUR : return 11;
			
			case Calendar.HOUR_OF_DAY : return 23;
			
			case Calendar.MINUTE: return 59;
			
			case Calendar.SECOND: return 59;
			
			case Calendar.MILLISECOND: return 999;
		}
		return calendar.getActualMaximum(field);
	}
	
    /**
     * Return simple day name
     * @param day day constant
     * @see Calendar
     */
	public String getDayName(int day) {
		// A value outside SUNDAY..SATURDAY yields an empty string.
		String foo = "";
		switch(day) {
			case Calendar.SUNDAY: foo = "Sunday"; break;
			case Calendar.MONDAY: foo = "Monday"; break;
			case Calendar.TUESDAY: foo = "Tuesday"; break;
			case Calendar.WEDNESDAY: foo = "Wednesday"; break;
			case Calendar.THURSDAY: foo = "Thursday"; break;
			case Calendar.FRIDAY: foo = "Friday"; break;
			case Calendar.SATURDAY: foo = "Saturday"; break;
		}
		return foo;
	}

    public String getShortDayName(int day) {
        // day must be one of the seven day constants, since substring needs three characters, e.g.
        // WEDNESDAY gives Wed.
        return getDayName(day).substring(0,3);
    }

    /**
     * Return simple month name
     * @param month month constant
     * @see Calendar
     */
	public String getMonthName(int month) {
		// A value outside JANUARY..DECEMBER yields an empty string.
		String foo = "";
		switch(month) {
			case Calendar.JANUARY : foo = "January"; break;
			case Calendar.FEBRUARY : foo = "February"; break;
			case Calendar.MARCH : foo = "March"; break;
			case Calendar.APRIL : foo = "April"; break;
			case Calendar.MAY : foo = "May"; break;
			case Calendar.JUNE : foo = "June"; break;
			case Calendar.JULY : foo = "July"; break;
			case Calendar.AUGUST : foo = "August"; break;
			case Calendar.SEPTEMBER : foo = "September"; break;
			case Calendar.OCTOBER : foo = "October"; break;
			case Calendar.NOVEMBER : foo = "November"; break;
			case Calendar.DECEMBER : foo = "December"; break;
		}
		return foo;
	}

    public String getShortMonthName(int month) {
        // Month 4 is Calendar.MAY. Under LANGUAGE_JP it gives the literal "May_Short". Otherwise
        // the result is the first three letters, e.g. SEPTEMBER gives Sep, so month must be a
        // named constant.
        if (ProductConfig.getLanguage() == Language.LANGUAGE_JP && month == 4)
            return "May_Short";
        else 
            return getMonthName(month).substring(0, 3);
    }

	public int getActualMaxWeekOfYear() {
		// Depends on the year currently set, so it can differ between years.
		return calendar.getActualMaximum(Calendar.WEEK_OF_YEAR);
	}

	public TimeZone getTimeZone() {
		return calendar.getTimeZone();
	}
	
	public void setTimeZone(TimeZone tz) {
		calendar.setTimeZone(tz);
	}
}
