/*
 * Fills a caller-supplied PriceBar from one row, finding each column through the header map by
 * HeaderType id. parseRecord first takes a bar time from either a date or a month/year cell. A
 * time cell can then refine that time through the shared server calendar. Next it reads the price
 * groups (close/last/nextRev, open/first/prevRev), then low, high, settlement and volume, and
 * widens high and low to cover last and first. When a required group is missing or ambiguous it
 * returns null, leaving any fields already written on the quote.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.util.ConsoleLogger;
import CVS.util.DateTime;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Builds quotes from records.
 */
class RecordParser {
	/**
	 * Shared by every call; when it is null, parseRecord returns null without touching the quote.
	 */
	private ObjectListView headerMap;


	/**
	 * Creates a parser for the given header map.
	 * <p/>
	 * Use parseRecord(row, quote) method.
	 *
	 * @param headerMap Map of headers.
	 */
	public RecordParser(ObjectListView headerMap) {
		this.headerMap = headerMap;
	};


	/**
	 * Builds a quote from a record.
	 * <p/>
	 * Does not delete quote on failure.
	 *
	 * @param row Record to parse.
	 * @param quote Object to fill.
	 * @return If successful parsing quote, null otherwise.
	 */
	public PriceBar parseRecord(ObjectList row, PriceBar quote) {
		if (headerMap == null) {
			return null;
		}
		// Gets the price chosen for last, and becomes the fallback for first, low and high when
		// their cells are null; stays NaN if no price cell has text.
		Double defaultValue = Double.NaN;
		String monthYear = null;
		String time = null;

		// The code treats an index of -1 as a header that is not in the map.
		int dateIndex = headerMap.indexOf(HeaderType.DATE_HEADER_ID);
		int monthYearIndex = headerMap.indexOf(HeaderType.MONTH_YEAR_HEADER_ID);
		int timeIndex = headerMap.indexOf(HeaderType.TIME_HEADER_ID);
		int closeIndex = headerMap.indexOf(HeaderType.CLOSE_HEADER_ID);
		int lastIndex = headerMap.indexOf(HeaderType.LAST_HEADER_ID);
		int nextRevIndex = headerMap.indexOf(HeaderType.NEXT_REV_HEADER_ID);
		int openIndex = headerMap.indexOf(HeaderType.OPEN_HEADER_ID);
		int firstIndex = headerMap.indexOf(HeaderType.FIRST_HEADER_ID);
		int prevRevIndex = headerMap.indexOf(HeaderType.PREV_REV_HEADER_ID);
		int lowIndex = headerMap.indexOf(HeaderType.LOW_HEADER_ID);
		int highIndex = headerMap.indexOf(HeaderType.HIGH_HEADER_ID);
		int settlementIndex = headerMap.indexOf(HeaderType.SETTLEMENT_HEADER_ID);
		int volumeIndex = headerMap.indexOf(HeaderType.VOLUME_HEADER_ID);

		// Exactly one of the date and month/year cells must be non-null; both or neither rejects
		// the row. The date text is kept for the time step below.
		if (((row.get(dateIndex) != null) ^ (row.get(monthYearIndex) != null))) {
			String date = String.valueOf(row.get(dateIndex));
			monthYear = String.valueOf(row.get(monthYearIndex));
			// A non-empty date cell wins: its millis go to openInterest and its year to status.
			if (dateIndex != -1 && row.get(dateIndex) != null && date.length() > 0) {
				DateTime dateTime = new DateTime(date);
				quote.openInterest = dateTime.getMillis();
				quote.status = dateTime.getYear();
			} else if (monthYearIndex != -1 && row.get(monthYearIndex) != null && monthYear.length() > 0) {
				// Counts slashes to choose the pattern: one slash means MM/YYYY, two mean
				// MM/DD/YYYY, and any other count leaves toParse null so the row is rejected.
				int slashCount = 0;
				for (int i = 0; i < monthYear.length(); i++) {
					if (monthYear.charAt(i) == '/') {
						slashCount++;
					}
				}
				String toParse = null;
				if (slashCount == 1 || slashCount == 2) {
					int slashIndex = monthYear.indexOf('/');
					String monthString = monthYear.substring(0, slashIndex);
					int month = Integer.parseInt(monthString.trim());
					// The leading month number is raised by one before parsing, so "3/2021" is
					// parsed as "4/2021"; a non-numeric month makes Integer.parseInt throw.
					month++;
					toParse = "" + month + monthYear.substring(slashIndex);
				}
				if (toParse == null) {
					return null;
				}
				DateTime dateTime = (slashCount == 1) ? new DateTime(toParse, "MM/YYYY")
						: (slashCount == 2) ? new DateTime(toParse, "MM/DD/YYYY") : new DateTime(monthYear);
				quote.openInterest = dateTime.getMillis();
				quote.status = dateTime.getYear();
			} else {
				return null;
			}
			// A non-empty time cell replaces the time set above; normalizeTime first pads it to
			// hours:minutes:seconds.
			if (timeIndex != -1 && row.get(timeIndex) != null) {
				time = String.valueOf(row.get(timeIndex));
				if (time.length() != 0) {
					time = normalizeTime(time);
					CalendarClock cal = null;
					if (row.get(dateIndex) != null && date.length() > 0) {
						DateTime dayDateTime = new DateTime(date);
						DateTime timeDateTime = new DateTime(time);
						// Starts from the shared server calendar and sets the date and 12-hour
						// time fields (HOUR plus AM_PM). It then writes the calendar back, so the
						// next call starts from this row's calendar, and fields not set here, such
						// as milliseconds, carry over.
						cal = CalendarClock.getServerCalendar();
						cal.set(Calendar.DAY_OF_MONTH, dayDateTime.getDay());
						cal.set(Calendar.MONTH, (dayDateTime.getMonth() - 1));  //Calendar month is 0-11
						cal.set(Calendar.YEAR, dayDateTime.getYear());
						cal.set(Calendar.HOUR, timeDateTime.getHour());
						cal.set(Calendar.MINUTE, timeDateTime.getMinute());
						cal.set(Calendar.SECOND, timeDateTime.getSecond());
						cal.set(Calendar.AM_PM, timeDateTime.getAmPm());

						logDateParts(cal);
						long validTime = cal.getTimeInMillis();
						CalendarClock.setServerCalendar(cal);
						quote.openInterest = validTime;
						quote.status = timeDateTime.getYear();
					} else if (monthYear != null && monthYear.length() > 0) {
						DateTime dayDateTime = new DateTime(monthYear);
						DateTime timeDateTime = new DateTime(time);
						cal = CalendarClock.getServerCalendar();
						cal.set(Calendar.DAY_OF_MONTH, dayDateTime.getDay());
						cal.set(Calendar.MONTH, (dayDateTime.getMonth() - 1));  //Calendar month is 0-11
						cal.set(Calendar.YEAR, dayDateTime.getYear());
						cal.set(Calendar.HOUR, timeDateTime.getHour());
						cal.set(Calendar.MINUTE, timeDateTime.getMinute());
						cal.set(Calendar.SECOND, timeDateTime.getSecond());
						cal.set(Calendar.AM_PM, timeDateTime.getAmPm());

						long validTime = cal.getTimeInMillis();
						CalendarClock.setServerCalendar(cal);
						quote.openInterest = validTime;
						quote.status = timeDateTime.getYear();
					} else {
						// With neither date nor month/year text, the time alone supplies
						// openInterest and status.
						DateTime timeDateTime = new DateTime(time);
						quote.openInterest = timeDateTime.getMillis();
						quote.status = timeDateTime.getYear();
					}


				}
			}

			// A three-way XOR is true when one or all three of close, last and nextRev are
			// non-null; otherwise the row is rejected at the matching else.
			if (((row.get(closeIndex) != null) ^ (row.get(lastIndex) != null) ^ (row.get(nextRevIndex) != null))) {
				// The same parity test on cells that are present but empty; when exactly one such
				// cell is empty, last becomes NaN and defaultValue stays NaN.
				if ((row.get(closeIndex) != null && String.valueOf(row.get(closeIndex)).length() == 0) ^
						(row.get(lastIndex) != null && String.valueOf(row.get(lastIndex)).length() == 0) ^
						(row.get(nextRevIndex) != null && String.valueOf(row.get(nextRevIndex)).length() == 0)) {
					quote.last = Double.NaN;
				} else {
					// Otherwise the first non-empty cell in the order close, last, nextRev is
					// parsed; Double.valueOf throws NumberFormatException on text that is not a
					// number.
					if (row.get(closeIndex) != null && String.valueOf(row.get(closeIndex)).length() > 0) {
						defaultValue = Double.valueOf(String.valueOf(row.get(closeIndex)));
					} else if (row.get(lastIndex) != null && String.valueOf(row.get(lastIndex)).length() > 0) {
						defaultValue = Double.valueOf(String.valueOf(row.get(lastIndex)));
					} else if (row.get(nextRevIndex) != null && String.valueOf(row.get(nextRevIndex)).length() > 0) {
						defaultValue = Double.valueOf(String.valueOf(row.get(nextRevIndex)));
					}
					quote.last = defaultValue;
				}

				// The open, first and prevRev group follows the same parity rules, but instead of
				// rejecting the row it falls back at the else.
				if (((row.get(openIndex) != null) ^ (row.get(firstIndex) != null) ^ (row.get(prevRevIndex) != null))) {
					if ((row.get(openIndex) != null && String.valueOf(row.get(openIndex)).length() == 0) ^
							(row.get(firstIndex) != null && String.valueOf(row.get(firstIndex)).length() == 0) ^
							(row.get(prevRevIndex) != null && String.valueOf(row.get(prevRevIndex)).length() == 0)) {
						quote.first = Double.NaN;
					} else {
						if (row.get(openIndex) != null && String.valueOf(row.get(openIndex)).length() > 0) {
							quote.first = Double.parseDouble(String.valueOf(row.get(openIndex)));
						} else if (row.get(firstIndex) != null && String.valueOf(row.get(firstIndex)).length() > 0) {
							quote.first = Double.parseDouble(String.valueOf(row.get(firstIndex)));
						} else if (row.get(prevRevIndex) != null && String.valueOf(row.get(prevRevIndex)).length() > 0) {
							quote.first = Double.parseDouble(String.valueOf(row.get(prevRevIndex)));
						}
					}
				} else {
					// Reached when no open-type cell (or exactly two) is non-null, so first copies
					// the last price.
					quote.first = defaultValue;
				}

				// A null cell takes defaultValue while an empty one gives NaN, which the widening
				// step below may fill with last; high works the same way.
				if (row.get(lowIndex) != null) {
					if (String.valueOf(row.get(lowIndex)).length() == 0) {
						quote.low = Double.NaN;
					} else {
						quote.low = Double.parseDouble(String.valueOf(row.get(lowIndex)));
					}
				} else {
					quote.low = defaultValue;
				}

				if (row.get(highIndex) != null) {
					if (String.valueOf(row.get(highIndex)).length() == 0) {
						quote.high = Double.NaN;
					} else {
						quote.high = Double.parseDouble(String.valueOf(row.get(highIndex)));
					}
				} else {
					quote.high = defaultValue;
				}

				if (row.get(settlementIndex) != null) {
					if (String.valueOf(row.get(settlementIndex)).length() == 0) {
						quote.prevSettlement = Double.NaN;
					} else {
						quote.prevSettlement = Double.parseDouble(String.valueOf(row.get(settlementIndex)));
					}
				} else {
					// Settlement has no fallback: a null or empty cell both give NaN.
					quote.prevSettlement = Double.NaN;
				}

				if (row.get(volumeIndex) != null) {
					if (String.valueOf(row.get(volumeIndex)).length() == 0) {
						quote.timestamp = 0;
					} else {
						// Volume is rounded to the nearest whole number, e.g. "1500.6" becomes
						// 1501, and stored in timestamp; a null or empty cell gives 0.
						quote.timestamp = Math.round(Double.parseDouble(String.valueOf(row.get(volumeIndex))));
					}
				} else {
					quote.timestamp = 0;
				}

				// Widens the range to include last and fills a NaN high or low with it; e.g. high
				// 10, low 8 and last 11 give high 11.
				if (!Double.isNaN(quote.last)) {
					if (Double.isNaN(quote.high)) {
						quote.high = quote.last;
					} else {
						if (Double.compare(quote.high, quote.last) < 0) {
							quote.high = quote.last;
						}
					}
					if (Double.isNaN(quote.low)) {
						quote.low = quote.last;
					} else {
						if (Double.compare(quote.low, quote.last) > 0) {
							quote.low = quote.last;
						}
					}
				}

				// Widens the range again to include first; e.g. first 7 with low 8 gives low 7.
				if (!Double.isNaN(quote.first)) {
					if (Double.compare(quote.high, quote.first) < 0) {
						quote.high = quote.first;
					}
					if (Double.compare(quote.low, quote.first) > 0) {
						quote.low = quote.first;
					}
				}
			} else {
				return null;
			}

		} else {
			return null;
		}
		// The same object the caller passed in, now filled.
		return quote;
	}

	/**
	 * Returns null for null input or text matching none of the patterns. Trims, then pads short
	 * forms: "9" becomes "9:00:00" and "9:30" becomes "9:30:00".
	 */
	private String normalizeTime(String time) {
		if (time == null) {
			return null;
		}
		String validTime = null;
		String newTime = time.trim();

		String format91 = "\\d{1,2}?:\\d{1,2}?(:\\d{1,2}?)*( [APap][mM])*";
		String format81 = "\\d{1,2}?:\\d{1,2}?( [APap][mM])*";
		String format71 = "\\d{1,2}?( [APap][mM])*";

		// Tested shortest form first because format91 also matches "9:30", which would otherwise
		// pass through without seconds.
		if (Pattern.matches(format71, newTime)) {
			validTime = newTime.concat(":00:00");
		} else {
			if (Pattern.matches(format81, newTime)) {
				validTime = newTime.concat(":00");
			} else {
				if (Pattern.matches(format91, newTime)) {
					validTime = newTime;
				}
			}
		}
		return validTime;
	}

	/**
	 * Prints the calendar's month (0-based), day, year, hour, minute, second, millisecond and
	 * AM_PM values to the console log, one per line, flushing after the year.
	 */
	private void logDateParts(CalendarClock cal) {
		ConsoleLogger.println("Luna " + cal.get(Calendar.MONTH));
		ConsoleLogger.println("Zi " + cal.get(Calendar.DAY_OF_MONTH));
		ConsoleLogger.println("An " + cal.get(Calendar.YEAR));
		ConsoleLogger.flushLog();
		ConsoleLogger.println("Ora " + cal.get(Calendar.HOUR));
		ConsoleLogger.println("Minut " + cal.get(Calendar.MINUTE));
		ConsoleLogger.println("Secunda " + cal.get(Calendar.SECOND));
		ConsoleLogger.println("Milisecunda " + cal.get(Calendar.MILLISECOND));
		ConsoleLogger.println("Meridian " + cal.get(Calendar.AM_PM));
	}

}
