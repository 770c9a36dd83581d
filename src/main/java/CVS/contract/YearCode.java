package CVS.contract;

import CVS.util.CalendarClock;
import java.io.Serializable;
import java.util.Calendar;

/**
 * Represents a tuple [shortYear, year]
 */
public class YearCode implements Serializable {
	private int year;
	private String shortYear;

	/**
	 * Creates a new YearCode instance
	 *
	 * @param year <code>int</code> year
	 */
	public YearCode(int year) {
		this(year, null);
	}

	/**
	 * Creates a new YearCode instance
	 *
	 * @param year <code>int</code> year
	 * @param rule CenturyRule century rule
	 */
	public YearCode(int year, CenturyRule rule) {
		// For example, 75 gives 1975 and 50 gives 2050, while 75 gives 2075 when the rule uses the
		// current century. A null rule counts as not using it. Years of 100 or more are kept as
		// given.
		if (year < 100) {
			// Two-digit years above 50 fall in the 1900s unless the rule selects this century
			boolean isThisCentury = rule == null ? false : rule.usesCurrentCentury();
			if (isThisCentury) {
				year += 2000;
			}
			else {
				year += year > 50 ? 1900 : 2000;
			}
		}
		this.year = year;
		String str = String.valueOf(year);

		// Takes the last two digits of the full year, so 1975 gives "75" and 2005 gives "05".
		shortYear = str.substring(str.length() - 2);

	}

	/**
	 * Creates a new YearCode instance
	 *
	 * @param year <code>String</code> year
	 * @param rule CenturyRule century rule
	 */
	public YearCode(String year, CenturyRule rule) {
		this(parseYear(year), rule);
	}

	/**
	 * Any unparsable text yields 0, which the constructor turns into 2000.
	 */
	private static int parseYear(String s) {
		try {
			return Integer.parseInt(s);
		}
		catch (Throwable e) {
		}
		return 0;
	}

	public int getYear() {
		return year;
	}

	public String getShortYear() {
		return shortYear;
	}

	/**
	 * Returns a string representation of this <tt>Object</tt>.
	 *
	 * The string representation consists of <code>shortYear</code>, a
	 * hyphen, and <code>year</code>
	 *
	 * @return a string representation of this object.
	 */
	public String toString() {
		return shortYear + " - " + String.valueOf(year);
	}

	/**
	 * Compares two instances of YearCode.
	 *
	 * @param obj the other YearCode
	 * @return <code> true</code> if the other YearCode
	 * {@link #getYear equals to} this YearCode
	 */
	public boolean equals(final Object obj) {
		// A null or non-YearCode argument makes the field access or cast throw, which is caught
		// and gives false.
		try {
			YearCode other = (YearCode) obj;
			return year == other.year;
		}
		catch (Throwable e) {
		}
		return false;
	}

	/**
	 * Returns the hash code value for this object.
	 *
	 * @return a hash code value for this object.
	 */
	public int hashCode() {
		// Equal years give equal short years, so the hash agrees with equals. 1975 and 2075 share
		// a hash but are not equal.
		return shortYear.hashCode();
	}

	/**
	 * @return YearCode that represents current year
	 */
	public static YearCode current() {
		CalendarClock c = CalendarClock.getServerCalendar();
		int curYear = c.getField(Calendar.YEAR);
		CalendarClock.setServerCalendar(c);
		return new YearCode(curYear);
	}
}
