/*
 * Answers trading-calendar questions: which session hours apply at an instant, whether trading is
 * open, suspended or settled, and when a session event next or last occurs. Primary hours serve
 * weekdays, optional secondary hours cover the weekend changeover, and holidays come from the
 * HolidayCalendar. The next and previous calculations take the state from stateOf, move a calendar
 * by whole days according to that state, the weekday and the session shape, then stamp the event's
 * time of day onto that date. The shape from sessionType also alters weekend rules in stateAt,
 * stateOf and placementOf.
 */
package CVS.schedule;

import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

import java.util.Calendar;

public class SessionSchedule {

	private String name;
	private SessionHours primary;
	private SessionHours secondary;
	private HolidayCalendar holidays;

	public SessionSchedule(String name, SessionHours primary,
			SessionHours secondary, HolidayCalendar holidays) {
		super();
		this.name = name;
		this.primary = primary;
		this.secondary = secondary;
		this.holidays = holidays;
	}

	public String getName() {
		return name;
	}

	public SessionHours getPrimary() {
		return primary;
	}

	public SessionHours getSecondary() {
		return secondary;
	}

	public SessionHours scheduleFor(long millis) {
		return scheduleFor(new CalendarTime(millis));
	}

	/**
	 * With no secondary hours the result is always primary. Otherwise secondary covers Friday from
	 * primary close onward, all of Saturday and Sunday, and Monday until secondary close; every
	 * other time uses primary. Example: with a Friday primary close of 17:00, 16:59 stays primary
	 * and 17:00 switches to secondary.
	 */
	public SessionHours scheduleFor(CalendarTime exts) {
		SessionHours sh = primary;
		if (exts == null || secondary == null)
			return sh;

		if (exts.getDayOfWeek() == Calendar.FRIDAY) {
			if (primary.getClose().compareToHourMinute(exts.getHour(),
						exts.getMinute()) > 0)
				return sh;
			return secondary;
		} else if (exts.getDayOfWeek() == Calendar.SATURDAY
				|| exts.getDayOfWeek() == Calendar.SUNDAY)
			return secondary;
		else if (exts.getDayOfWeek() == Calendar.MONDAY) {
			if (secondary.getClose().compareToHourMinute(exts.getHour(),
					exts.getMinute()) > 0)
				return secondary;
			return sh;
		}

		return sh;
	}

	public SessionHours scheduleBefore(long millis) {
		return scheduleBefore(new CalendarTime(millis));
	}

	/**
	 * Mirror of scheduleFor for looking back: on Sunday secondary applies from its open onward and
	 * primary before it; on Monday primary applies from its open onward and secondary before it;
	 * other days use primary.
	 */
	public SessionHours scheduleBefore(CalendarTime exts) {
		SessionHours sh = primary;
		if (exts == null || secondary == null)
			return sh;

		if (exts.getDayOfWeek() == Calendar.SUNDAY) {
			if (secondary.getOpen().compareToHourMinute(exts.getHour(),
					exts.getMinute()) <= 0)
				return secondary;
			return sh;
		} else if (exts.getDayOfWeek() == Calendar.MONDAY) {
			if (primary.getOpen().compareToHourMinute(exts.getHour(),
					exts.getMinute()) <= 0)
				return sh;
			return secondary;
		}
		return sh;
	}

	public long nextSessionTime(long millis, SessionEvent currEvent) {
		return nextSessionTime(new CalendarTime(millis), currEvent);
	}

	/**
	 * Resolves the event to a time of day through the hours that scheduleFor picks, returning 0
	 * when the time, event, hours or event time is missing.
	 */
	public long nextSessionTime(CalendarTime exts, SessionEvent currEvent) {
		if (exts == null || currEvent == null)
			return 0L;
		SessionHours sh = scheduleFor(exts);
		if (sh == null)
			return 0L;
		TimeOfDay tod = sh.getTime(currEvent);
		if (tod == null)
			return 0L;

		return nextSessionTime(exts, sh, tod);
	}

	public long nextSessionTime(CalendarTime exts, SessionHours sh,
			TimeOfDay currEvent) {
		if (exts == null || sh == null || currEvent == null)
			return 0L;
		boolean crossMidnight = false;
		boolean afterClose = false;
		// Open at or after close marks an overnight session; afterClose then means the event
		// belongs to the evening part that starts before midnight.
		if (sh.getOpen().compareTo(sh.getClose()) >= 0) { // open >= close
			crossMidnight = true;
			// check if event time is after close (midnight)
			if (currEvent.compareTo(sh.getClose()) > 0)
				afterClose = true;
		}
		TradingState cts = stateOf(exts);

		long nextTime = 0L;
		CalendarClock cal = CalendarClock.getServerCalendar();
		cal.setTimeInMillis(exts.getMillis());
		try {
			// When settled, the date moves forward to the next day on which the event can happen.
			if (cts == TradingState.SETTLED) {
				int dow = cal.getField(Calendar.DAY_OF_WEEK);
				// Overnight evening events move to Sunday if today is Friday or Saturday and
				// otherwise stay on today; morning events go to Monday from Friday through Sunday,
				// and otherwise to tomorrow.
				if (crossMidnight) {
					if (afterClose) {
						if (dow == Calendar.FRIDAY
								|| dow == Calendar.SATURDAY) {
							do {
								cal.addToField(Calendar.DAY_OF_MONTH, 1);
							} while (cal.getField(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
						}
					} else if (dow == Calendar.FRIDAY
							|| dow == Calendar.SATURDAY
							|| dow == Calendar.SUNDAY)
						do {
							cal.addToField(Calendar.DAY_OF_MONTH, 1);
						} while (cal.getField(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
					else
						cal.addToField(Calendar.DAY_OF_MONTH, 1);
				} else {
					// Same-day session example with open at 09:00: Friday 18:00 is not before
					// open, so the loop advances three days to Monday; Tuesday 07:00 is before
					// open and keeps the date.
					int hour = cal.getField(Calendar.HOUR_OF_DAY);
					int minute = cal.getField(Calendar.MINUTE);
					boolean bOpen = sh.getOpen().compareToHourMinute(hour, minute) > 0;
					if (dow == Calendar.FRIDAY && bOpen == false) {
						do {
							cal.addToField(Calendar.DAY_OF_MONTH, 1);
						} while (cal.getField(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
					} else if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY)
						do {
							cal.addToField(Calendar.DAY_OF_MONTH, 1);
						} while (cal.getField(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
					else if (bOpen == false)
						cal.addToField(Calendar.DAY_OF_MONTH, 1);
				}
			} else {
				// While trading or suspended in an overnight session, the date is aligned with the
				// session in progress. In the morning part (now not past close) an evening event
				// belongs to yesterday, and past close a morning event belongs to tomorrow.
				if (crossMidnight) {
					int hour = cal.getField(Calendar.HOUR_OF_DAY);
					int minute = cal.getField(Calendar.MINUTE);
					if (sh.getClose().compareToHourMinute(hour, minute) >= 0) {
						if (currEvent.compareTo(sh.getClose()) > 0)
							cal.addToField(Calendar.DAY_OF_MONTH, -1);
					} else {
						if (currEvent.compareTo(sh.getClose()) <= 0)
							cal.addToField(Calendar.DAY_OF_MONTH, 1);
					}
				}
			}

			// check for pre-governed holidays
			if (cal.getField(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
					&& isHoliday(cal.getTimeInMillis())) {
				// A holiday landing date that is not a Sunday is walked one day at a time until it
				// reaches a Saturday or Sunday: backward for an evening event while trading
				// overnight, forward otherwise.
				if ((cts == TradingState.TRADING ||
						cts == TradingState.SUSPENDED) &&
						crossMidnight && afterClose) {
					do {
						cal.addToField(Calendar.DAY_OF_MONTH, -1);
					} while (cal.getField(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY
							&& cal.getField(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
				} else {
					do {
						cal.addToField(Calendar.DAY_OF_MONTH, 1);
					} while (cal.getField(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY
							&& cal.getField(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
				}
			}
		} catch (Throwable t) {
            // Errors are reported but the time below is still applied, so the result is whatever
            // date the calendar had reached, at the event's time.
            ErrorReporter.report(t, getClass(), "get current or next session " +
                    	"timestamp for exts=" + exts + " hour=" + currEvent);
		}
		// Seconds come from the event and milliseconds are zeroed, so the result is the exact
		// event instant on the chosen date.
		cal.setField(Calendar.HOUR_OF_DAY, currEvent.getHour());
		cal.setField(Calendar.MINUTE, currEvent.getMinute());
		cal.setField(Calendar.SECOND, currEvent.getSecond());
		cal.setField(Calendar.MILLISECOND, 0);
		nextTime = cal.getTimeInMillis();
		CalendarClock.setServerCalendar(cal);
		return nextTime;
	}

	public long previousSessionTime(long millis, SessionEvent currEvent) {
		return previousSessionTime(new CalendarTime(millis), currEvent);
	}

	/**
	 * Like nextSessionTime, but the hours come from scheduleBefore; 0 again marks missing input.
	 */
	public long previousSessionTime(CalendarTime exts, SessionEvent sEvent) {
		if (exts == null || sEvent == null)
			return 0L;
		SessionHours sh = scheduleBefore(exts);
		if (sh == null)
			return 0L;
		TimeOfDay tod = sh.getTime(sEvent);
		if (tod == null)
			return 0L;

		return previousSessionTime(exts, sh, tod);
	}

	public long previousSessionTime(CalendarTime exts, SessionHours sh,
			TimeOfDay sEvent) {
		if (exts == null || sh == null || sEvent == null)
			return 0L;
		boolean crossMidnight = false;
		boolean afterClose = false;
		// The test is strictly greater here, so hours with open equal to close count as overnight
		// in nextSessionTime but not in this method.
		if (sh.getOpen().compareTo(sh.getClose()) > 0) { // open > close
			crossMidnight = true;
			// check if event time is after close (midnight)
			if (sEvent.compareTo(sh.getClose()) > 0)
				afterClose = true;
		}
		TradingState cts = stateOf(exts);

		long prevTime = 0L;
		CalendarClock cal = CalendarClock.getServerCalendar();
		cal.setTimeInMillis(exts.getMillis());
		try {
			// When settled, the date moves back to the last day the event happened on. Overnight
			// evening events go back one day from Monday to Thursday, and back to Thursday from
			// Friday through Sunday; overnight morning events go back to Friday only on weekends.
			if (cts == TradingState.SETTLED) {
				int dow = cal.getField(Calendar.DAY_OF_WEEK);
				int hour = cal.getField(Calendar.HOUR_OF_DAY);
				int minute = cal.getField(Calendar.MINUTE);
				if (crossMidnight) {
					if (afterClose) {
						if (dow != Calendar.FRIDAY && dow != Calendar.SATURDAY
								&& dow != Calendar.SUNDAY)
							cal.addToField(Calendar.DAY_OF_MONTH, -1);
						else
							do {
								cal.addToField(Calendar.DAY_OF_MONTH, -1);
							} while (cal.getField(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY);
					} else if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) {
						do {
							cal.addToField(Calendar.DAY_OF_MONTH, -1);
						} while (cal.getField(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY);
					}
				} else {
					// Same-day sessions: weekends go back to Friday. On a weekday before open the
					// last session was yesterday, or Friday when today is Monday; after open today
					// stands. Example: with open at 09:00, Monday 08:00 goes back three days.
					if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) {
						do {
							cal.addToField(Calendar.DAY_OF_MONTH, -1);
						} while (cal.getField(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY);
					} else {
						boolean bOpen = false;
						if (sh.getOpen().compareToHourMinute(hour, minute) > 0)
							bOpen = true;
						if (dow == Calendar.MONDAY && bOpen) {
							do {
								cal.addToField(Calendar.DAY_OF_MONTH, -1);
							} while (cal.getField(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY);
						} else if (bOpen)
							cal.addToField(Calendar.DAY_OF_MONTH, -1);
					}
				}
			} else {
				// Trading or suspended overnight: the event's date is aligned with the session in
				// progress in the same way as nextSessionTime.
				if (crossMidnight) {
					int hour = cal.getField(Calendar.HOUR_OF_DAY);
					int minute = cal.getField(Calendar.MINUTE);

					if (sh.getClose().compareToHourMinute(hour, minute) >= 0) {
						if (sEvent.compareTo(sh.getClose()) > 0)
							cal.addToField(Calendar.DAY_OF_MONTH, -1);
					} else {
						if (sEvent.compareTo(sh.getClose()) <= 0)
							cal.addToField(Calendar.DAY_OF_MONTH, 1);
					}
				}
			}

			// check for pre-governed holidays
			if (cal.getField(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
					&& isHoliday(cal.getTimeInMillis())) {
				// Holiday dates other than Sunday are walked to a Saturday or Sunday in the
				// reverse directions of nextSessionTime: forward for a morning event while trading
				// overnight, backward otherwise.
				if ((cts == TradingState.TRADING ||
						cts == TradingState.SUSPENDED) &&
						crossMidnight && sEvent.compareTo(sh.getClose()) <= 0) {
					do {
						cal.addToField(Calendar.DAY_OF_MONTH, 1);
					} while (cal.getField(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY
							&& cal.getField(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
				} else {
					do {
						cal.addToField(Calendar.DAY_OF_MONTH, -1);
					} while (cal.getField(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY
							&& cal.getField(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
				}
			}
		} catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "get current or prev session " +
                    	"timestamp for exts=" + exts + " hour=" + sEvent);
		}
		cal.setField(Calendar.HOUR_OF_DAY, sEvent.getHour());
		cal.setField(Calendar.MINUTE, sEvent.getMinute());
		cal.setField(Calendar.SECOND, sEvent.getSecond());
		cal.setField(Calendar.MILLISECOND, 0);
		prevTime = cal.getTimeInMillis();
		CalendarClock.setServerCalendar(cal);
		return prevTime;
	}

	/**
	 * return TradingState at the given time
	 */
	public TradingState stateAt(long millis) {
		// Reads weekday, hour and minute from a calendar and hands the calendar back, then applies
		// the same rules as stateOf.
		CalendarClock cal = CalendarClock.getServerCalendar();
		cal.setTimeInMillis(millis);
		int dow = cal.getField(Calendar.DAY_OF_WEEK);
		int hour = cal.getField(Calendar.HOUR_OF_DAY);
		int minute = cal.getField(Calendar.MINUTE);
		CalendarClock.setServerCalendar(cal);
		boolean isAM2ND = false;
		if (sessionType() == SessionType.AM_TO_NEXT_DAY)
			isAM2ND = true;

		if (dow == Calendar.SATURDAY && !isAM2ND)
			return TradingState.SETTLED;

		SessionHours sh = primary;
		if (dow == Calendar.SUNDAY && secondary != null)
			sh = secondary;
		TimeOfDay open = sh.getOpen();
		TimeOfDay close = sh.getClose();

		if (dow == Calendar.SUNDAY) {
			if (open.compareToHourMinute(hour, minute) <= 0
					&& open.compareTo(close) >= 0)
				return TradingState.TRADING;
			return TradingState.SETTLED;
		}

		boolean isHoliday = isHoliday(millis);

		if (dow == Calendar.FRIDAY) {
			if (isHoliday)
				return TradingState.SETTLED;
			if (close.compareToHourMinute(hour, minute) < 0 && !isAM2ND)
				return TradingState.SETTLED;
		}

		if (isHoliday) {
			if (open.compareTo(close) > 0) {
				return TradingState.TRADING;
			} else
				return TradingState.SETTLED;
		}

		// 86400000 ms is 24 hours, so this checks whether the same time on Friday is a holiday.
		if (dow == Calendar.THURSDAY && open.compareTo(close) > 0
				&& close.compareToHourMinute(hour, minute) < 0
				&& isHoliday(millis + 86400000L))
			return TradingState.SETTLED;

		if (dow == Calendar.SATURDAY && isAM2ND) {
			if (close.compareToHourMinute(hour, minute) <= 0)
				return TradingState.SETTLED;
			return TradingState.TRADING;
		}

		if (sh.breakCount() > 0) {
			for (int i = 0; i < sh.breakCount(); i++) {
				SuspensionPeriod sp = sh.getBreak(i);
				TimeOfDay sus = sp.getSuspend();
				TimeOfDay res = sp.getResume();
				if (sus.compareTo(res) < 0) {
					if (sus.compareToHourMinute(hour, minute) <= 0
							&& res.compareToHourMinute(hour, minute) > 0)
						return TradingState.SUSPENDED;
				} else if (sus.compareToHourMinute(hour, minute) <= 0
						|| res.compareToHourMinute(hour, minute) > 0) {
					// suspension period wraps past midnight
					return TradingState.SUSPENDED;
				}
			}
		}

		if (open.compareTo(close) < 0) {
			if (close.compareToHourMinute(hour, minute) <= 0
					|| open.compareToHourMinute(hour, minute) > 0)
				return TradingState.SETTLED;
		} else {
			if (close.compareToHourMinute(hour, minute) <= 0
					&& open.compareToHourMinute(hour, minute) > 0)
				return TradingState.SETTLED;
		}

		return TradingState.TRADING;
	}

	/**
	 * return TradingState at the given calendar time
	 */
	public TradingState stateOf(CalendarTime exts) {
		if (exts == null)
			return TradingState.SETTLED;

        boolean isAM2ND = false;
        if (sessionType() == SessionType.AM_TO_NEXT_DAY)
            isAM2ND = true;

		// Saturday is settled except for AM_TO_NEXT_DAY sessions, which trade on Saturday until
		// close.
		if (exts.getDayOfWeek() == Calendar.SATURDAY && !isAM2ND)
			return TradingState.SETTLED;

		// Sunday uses secondary hours when present and trades only from open onward, and only for
		// overnight hours (open not before close); Sunday holidays are never checked.
		SessionHours sh = primary;
		if (exts.getDayOfWeek() == Calendar.SUNDAY && secondary != null)
			sh = secondary;
		TimeOfDay open = sh.getOpen();
		TimeOfDay close = sh.getClose();

		if (exts.getDayOfWeek() == Calendar.SUNDAY) {
			if (open.compareToHourMinute(exts.getHour(), exts.getMinute()) <= 0
					&& open.compareTo(close) >= 0)
				return TradingState.TRADING;
			return TradingState.SETTLED;
		}

		boolean isHoliday = isHoliday(exts);

		// Friday is settled on a holiday or, except for AM_TO_NEXT_DAY, once past close.
		if (exts.getDayOfWeek() == Calendar.FRIDAY) {
			if (isHoliday)
				return TradingState.SETTLED;
			if (close.compareToHourMinute(exts.getHour(), exts.getMinute()) < 0
					&& !isAM2ND)
				return TradingState.SETTLED;
		}

		// On other weekday holidays, hours with open later than close count as trading all day and
		// all other hours as settled.
		if (isHoliday) {
			if (open.compareTo(close) > 0) {
				return TradingState.TRADING;
			} else
				return TradingState.SETTLED;
		}

		// An overnight session's Thursday evening is settled when the same time 24 hours later
		// falls on a holiday.
		if (exts.getDayOfWeek() == Calendar.THURSDAY
				&& open.compareTo(close) > 0
				&& close.compareToHourMinute(exts.getHour(), exts.getMinute()) < 0
				&& isHoliday(exts.getMillis() + 86400000L))
			return TradingState.SETTLED;

		if (exts.getDayOfWeek() == Calendar.SATURDAY && isAM2ND) {
			if (close.compareToHourMinute(exts.getHour(), exts.getMinute()) <= 0)
				return TradingState.SETTLED;
			return TradingState.TRADING;
		}

		// Breaks are checked before the open window, so a break yields SUSPENDED even outside it.
		// A break whose suspend time is not before its resume time wraps midnight; for example,
		// 23:00-01:00 covers both 23:30 and 00:30.
		if (sh.breakCount() > 0) {
			for (int i = 0; i < sh.breakCount(); i++) {
				SuspensionPeriod sp = sh.getBreak(i);
				TimeOfDay sus = sp.getSuspend();
				TimeOfDay res = sp.getResume();
				if (sus.compareTo(res) < 0) {
					if (sus.compareToHourMinute(exts.getHour(), exts.getMinute()) <= 0
							&& res.compareToHourMinute(exts.getHour(), exts.getMinute()) > 0)
						return TradingState.SUSPENDED;
				} else if (sus.compareToHourMinute(exts.getHour(), exts.getMinute()) <= 0
						|| res.compareToHourMinute(exts.getHour(), exts.getMinute()) > 0) {
					return TradingState.SUSPENDED;
				}
			}
		}

		// Same-day hours trade in [open, close); overnight hours are settled only from close
		// inclusive to open exclusive. Example: with open 18:00 and close 05:00, 03:00 is trading
		// and 05:00 is settled.
		if (open.compareTo(close) < 0) {
			if (close.compareToHourMinute(exts.getHour(), exts.getMinute()) <= 0
					|| open.compareToHourMinute(exts.getHour(), exts.getMinute()) > 0)
				return TradingState.SETTLED;
		} else {
			if (close.compareToHourMinute(exts.getHour(), exts.getMinute()) <= 0
					&& open.compareToHourMinute(exts.getHour(), exts.getMinute()) > 0)
				return TradingState.SETTLED;
		}

		return TradingState.TRADING;
	}

	public HolidayCalendar getHolidays() {
		return holidays;
	}

	/**
	 * Without a holiday calendar no time is a holiday.
	 */
	public boolean isHoliday(long millis) {
		return holidays == null ? false : holidays.isHoliday(millis);
	}

	public boolean isHoliday(CalendarTime exts) {
		return holidays == null ? false : holidays.isHoliday(exts);
	}

	private boolean isPmToNextDay(TimeOfDay open, TimeOfDay close) {
		if (open.compareTo(close) >= 0 && open.getHour() >= 12)
			return true;
		return false;
	}

	private boolean isAmToNextDay(TimeOfDay open, TimeOfDay close) {
		if (open.compareTo(close) >= 0 && open.getHour() < 12)
			return true;
		return false;
	}

	private boolean isSameDay(TimeOfDay open, TimeOfDay close) {
		if (close.compareTo(open) > 0)
			return true;
		return false;
	}

	/**
	 * Classifies primary hours: open at or after close means overnight, split by the open hour
	 * into PM (noon or later) or AM; close after open means same day. Example: 18:00-05:00 is
	 * PM_TO_NEXT_DAY and 08:00-08:00 is AM_TO_NEXT_DAY. Returns null when primary, open or close
	 * is missing, or when a check throws.
	 */
	public SessionType sessionType() {
		try {
			if (primary == null)
				return null;
			TimeOfDay open = primary.getOpen();
			TimeOfDay close = primary.getClose();

			if (open == null || close == null)
				return null;
			if (isPmToNextDay(open, close))
				return SessionType.PM_TO_NEXT_DAY;
			if (isAmToNextDay(open, close))
				return SessionType.AM_TO_NEXT_DAY;
			if (isSameDay(open, close))
				return SessionType.SAME_DAY;
		} catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "get session type");
		}
		return null;
	}

	/**
	 * return PlacementStatus based on the given time and the session type
	 */
	public PlacementStatus placementAt(long millis) {
		return placementOf(new CalendarTime(millis));
	}

	/**
	 * return PlacementStatus based on the given calendar time and the
	 * session type
	 */
	public PlacementStatus placementOf(CalendarTime exts) {
		try {
			SessionType type = sessionType();
			if (type == null)
				return null;
			TimeOfDay close = primary.getClose();
			TimeOfDay open = primary.getOpen();
			// Uses only the primary hours and the time of day. PM sessions: before close is
			// CURRENT_SESSION, otherwise AFTER_CLOSE; for example, 18:00-05:00 gives
			// CURRENT_SESSION at 03:00 and AFTER_CLOSE at 20:00.
			if (type == SessionType.PM_TO_NEXT_DAY) {
				if (close.compareToHourMinute(exts.getHour(), exts.getMinute()) > 0)
					return PlacementStatus.CURRENT_SESSION;
				return PlacementStatus.AFTER_CLOSE;
			} else if (type == SessionType.AM_TO_NEXT_DAY) {
				// AM sessions place only Friday and Saturday, giving null on other days. Friday:
				// from open is CURRENT_SESSION, between close and open is BEFORE_OPEN, before
				// close is PREVIOUS_SESSION. Saturday: before close is CURRENT_SESSION, otherwise
				// AFTER_CLOSE.
				if (exts.getDayOfWeek() == Calendar.FRIDAY) {
					if (open.compareToHourMinute(exts.getHour(), exts.getMinute()) <= 0)
						return PlacementStatus.CURRENT_SESSION;
					else if (close.compareToHourMinute(exts.getHour(), exts.getMinute()) <= 0
							&& open.compareToHourMinute(exts.getHour(), exts.getMinute()) > 0)
						return PlacementStatus.BEFORE_OPEN;
					else if (close.compareToHourMinute(exts.getHour(), exts.getMinute()) > 0)
						return PlacementStatus.PREVIOUS_SESSION;
					return null;
				} else if (exts.getDayOfWeek() == Calendar.SATURDAY) {
					if (close.compareToHourMinute(exts.getHour(), exts.getMinute()) > 0)
						return PlacementStatus.CURRENT_SESSION;
					return PlacementStatus.AFTER_CLOSE;
				} else
					return null;
			} else if (type == SessionType.SAME_DAY) {
				// Same-day sessions: [open, close) is CURRENT_SESSION, before open is BEFORE_OPEN,
				// and from close on is AFTER_CLOSE.
				if (open.compareToHourMinute(exts.getHour(), exts.getMinute()) <= 0
						&& close.compareToHourMinute(exts.getHour(), exts.getMinute()) > 0)
					return PlacementStatus.CURRENT_SESSION;
				if (open.compareToHourMinute(exts.getHour(), exts.getMinute()) > 0)
					return PlacementStatus.BEFORE_OPEN;

				if (close.compareToHourMinute(exts.getHour(), exts.getMinute()) > 0)
					return null;
				return PlacementStatus.AFTER_CLOSE;
			}
			return null;
		} catch (Throwable t) {
            // With a known session type, a null time throws on its first field read and ends here,
            // so null is returned after the report.
            ErrorReporter.report(t, getClass(), "get placement status " +
                    "based on session type");
		}
		return null;
	}
}
