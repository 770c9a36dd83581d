/*
 * Works out how long is left until a quote's expiry, first as a whole-day count and then as
 * fractional days that take off the share of the current session already used. For day sessions,
 * daysToExpiry rounds the calendar-day gap and adds one while today's session is not yet settled
 * or not yet open, using the underlying's exchange session schedule. daysToExpiryNow feeds it the
 * contract's elapsed clock. The four fractional methods start from either that count or the
 * quote's days-until-close figure and subtract elapsed quarter hours over the session's quarter
 * hours. Two of them first remove time spent in session breaks.
 */
package CVS.quotes;

import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.Timestamps;
import CVS.contract.ExchangesData;
import CVS.contract.Contract;
import CVS.schedule.CalendarTime;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionHours;
import CVS.schedule.SessionSchedule;
import CVS.schedule.SuspensionPeriod;
import CVS.schedule.TradingState;

import java.util.Calendar;

/**
 * OptionSeries computes the time to expiry of a quoted instrument, in days.
 */
public class OptionSeries {
	/**
	 * Constructor
	 * 
	 * @param quote
	 *            - the quote of the instrument
	 */
	public OptionSeries(QuoteModel quote) {
		// The quote supplies expiry, holidays and days-until-close, while its underlying supplies
		// the special flag and the elapsed clock.
		quoteData = quote;
		contract = quote.getUnderlying();
	}

	/**
	 * A quote with no expiry gives Integer.MAX_VALUE, so callers treat it as never expiring.
	 */
	public int daysToExpiry(long time) {
		DateTime expire = quoteData.getExpiry();
		if (expire == null) {
			return Integer.MAX_VALUE;
		}
		long today = Timestamps.truncateToDay(time);
		long last = Timestamps.truncateToDay(expire.getMillis());
		// Rounding instead of truncating counts a span that is not an exact multiple of 24 hours,
		// such as 23 hours, as 1 day.
		int daysToExpiry = Math.round((float) (last - today) / 86400000L);
		try {
			SessionSchedule schedule = ExchangesData.getInstance()
					.getIconFor(quoteData.getUnderlying().getInstrument());
			SessionHours primary = schedule.getPrimary();
			// the primary session opens no earlier than it closes, i.e. it spans midnight
			if (primary.getOpen().compareTo(primary.getClose()) >= 0) {
				// Overnight sessions keep the plain calendar count whatever the trading state.
				TradingState state_ = schedule.stateAt(time);
				if (state_ != TradingState.SETTLED) {
					return daysToExpiry;
				}
				return daysToExpiry;
			} else {
				// In a day session that is not settled the current day still counts, so an expiry
				// later today gives 0 + 1 = 1.
				TradingState state_ = schedule.stateAt(time);
				if (state_ == TradingState.SETTLED) {
					// When settled, a time at or after the session's open keeps the plain count. A
					// time before the open falls through to the final +1, because that day's
					// session is still ahead.
					SessionHours hours = schedule.scheduleFor(time);
					CalendarClock day = CalendarClock.getServerCalendar();
					day.setTimeInMillis(time);
					int hour = day.getField(Calendar.HOUR_OF_DAY);
					int min = day.getField(Calendar.MINUTE);
					CalendarClock.setServerCalendar(day);
					if (hours.getOpen().compareToHourMinute(hour, min) <= 0) {
						return daysToExpiry;
					}
				} else {
					return daysToExpiry + 1;
				}
			}
		} catch (Throwable e) {
			// Without a usable schedule, the quote's clsts timestamp decides: a time before it
			// still counts today.
			ErrorReporter.report(e, getClass(),
					"compute nr of days to expiration for " + quoteData.getUnderlying());
			if (time < quoteData.getTimestamp("clsts")) {
				return daysToExpiry + 1;
			} else {
				return daysToExpiry;
			}
		}
		return daysToExpiry + 1;
	}

	/**
	 * Day Span
	 * 
	 * @return number of days from now until expiry
	 */
	public int daysToExpiryNow() {
		// Special contracts report Integer.MAX_VALUE instead of an expiry count.
		if (contract.isSpecial()) {
			return Integer.MAX_VALUE;
		}
		long time = contract.getElapsed();
		return daysToExpiry(time);
	}

	/** Days to expiry, less the part of the current session elapsed so far */
	public double calendarAdjustedDays() {
		double daysToExpiryRef = daysToExpiryNow();
		SessionSchedule holidays = quoteData.getHolidays();
		if (holidays == null) {
			return daysToExpiryRef;
		}
		if (contract.isSpecial()) {
			return daysToExpiryRef;
		}
		long time = contract.getElapsed();
		// Both times come from the holiday schedule. Outside the open-to-close window the
		// whole-day count is returned unchanged.
		long openTime = holidays.nextSessionTime(time, SessionEvent.OPEN);
		long closeTime = holidays.nextSessionTime(time, SessionEvent.CLOSE);
		long minute = 60000L;
		long diff = closeTime - openTime;
		// Minutes are whole minutes from long division, converted to double only afterwards.
		double mins = diff / minute;
		if (time < openTime) {
			return daysToExpiryRef;
		}
		if (time > closeTime) {
			return daysToExpiryRef;
		}
		// elapsed whole quarter hours over the quarter hours of the session
		daysToExpiryRef -= (time - openTime) / (15L * minute) / (mins / 15.0);
		return daysToExpiryRef;
	}

	/** Business days, less the part of the current session elapsed so far */
	public double businessDays() {

		// Same adjustment as calendarAdjustedDays, but it starts from the quote's own
		// days-until-close figure instead of daysToExpiryNow.
		double daysToExpiryRef = quoteData.getDaysUntilClose();
		SessionSchedule holidays = quoteData.getHolidays();
		if (holidays == null) {
			return daysToExpiryRef;
		}
		if (contract.isSpecial()) {
			return daysToExpiryRef;
		}
		long time = contract.getElapsed();
		long openTime = holidays.nextSessionTime(time, SessionEvent.OPEN);
		long closeTime = holidays.nextSessionTime(time, SessionEvent.CLOSE);
		long minute = 60000L;
		long diff = closeTime - openTime;
		double mins = diff / minute;
		if (time < openTime) {
			return daysToExpiryRef;
		}
		if (time > closeTime) {
			return daysToExpiryRef;
		}
		// elapsed whole quarter hours over the quarter hours of the session
		daysToExpiryRef -= (time - openTime) / (15L * minute) / (mins / 15.0);
		return daysToExpiryRef;
	}

	/** Days to expiry, less the traded part of the current session excluding breaks */
	public double tradingDaysExcludingBreaks() {
		double daysToExpiryRef = daysToExpiryNow();
		SessionSchedule mainSchedule = quoteData.getHolidays();
		if (mainSchedule == null) {
			return daysToExpiryRef;
		}
		if (contract.isSpecial()) {
			return daysToExpiryRef;
		}
		long time = contract.getElapsed();
		long openTime = mainSchedule.nextSessionTime(time, SessionEvent.OPEN);
		long closeTime = mainSchedule.nextSessionTime(time, SessionEvent.CLOSE);
		long minute = 60000L;
		long diff = closeTime - openTime;
		double mins = diff / minute;
		if (time < openTime) {
			return daysToExpiryRef;
		}
		if (time > closeTime) {
			return daysToExpiryRef;
		}
		CalendarTime time2 = new CalendarTime(time);
		SessionHours tradingSchedule = mainSchedule.scheduleBefore(time2);
		long openTimeMillis = Long.MIN_VALUE;
		long closeTimeMillis = Long.MIN_VALUE;
		long remainingMillis = Long.MIN_VALUE;
		long totalSuspendMillis = 0;
		long millis = Long.MIN_VALUE;
		// Breaks are walked in stored order, and the loop stops at the first one that starts after
		// the current time. Any later break is therefore not counted.
		for (int i = 0; i < tradingSchedule.breakCount(); ++i) {
			SuspensionPeriod s = tradingSchedule.getBreak(i);
			openTimeMillis = mainSchedule.nextSessionTime(time2, tradingSchedule, s.getSuspend());
			closeTimeMillis = mainSchedule.nextSessionTime(time2, tradingSchedule, s.getResume());
			if (openTimeMillis > time2.getMillis()) {
				break;
			}
			// If the break has not yet resumed, only the part up to now is suspended. Otherwise
			// its full length is.
			if (closeTimeMillis >= time2.getMillis()) {
				millis = time2.getMillis();
				remainingMillis = millis - openTimeMillis;
				totalSuspendMillis += remainingMillis;
			} else {
				remainingMillis = closeTimeMillis - openTimeMillis;
				totalSuspendMillis += remainingMillis;
			}
		}
		long tradedMillis = time - openTime - totalSuspendMillis;
		// For example, a break from minute 180 to 240 after open, with the time at minute 300,
		// leaves 240 traded minutes, or 16 quarters. Over a 420-minute session of 28 quarters this
		// subtracts 16 / 28 ≈ 0.571.
		return daysToExpiryRef - tradedMillis / (15L * minute) / (mins / 15.0);
	}

	/** Business days, less the traded part of the current session excluding breaks */
	public double tradingDaysWithBreaks() {
		// Same break-aware adjustment as tradingDaysExcludingBreaks, but it starts from the
		// quote's days-until-close figure.
		double daysToExpiryRef = quoteData.getDaysUntilClose();
		SessionSchedule holidays = quoteData.getHolidays();
		if (holidays == null) {
			return daysToExpiryRef;
		}
		if (contract.isSpecial()) {
			return daysToExpiryRef;
		}
		long time = contract.getElapsed();
		long openTime = holidays.nextSessionTime(time, SessionEvent.OPEN);
		long closeTime = holidays.nextSessionTime(time, SessionEvent.CLOSE);
		long minute = 60000L;
		long diff = closeTime - openTime;
		double mins = diff / minute;
		if (time < openTime) {
			return daysToExpiryRef;
		}
		if (time > closeTime) {
			return daysToExpiryRef;
		}
		CalendarTime time2 = new CalendarTime(time);
		SessionHours tradingSchedule = holidays.scheduleBefore(time2);
		long openTimeMillis = Long.MIN_VALUE;
		long closeTimeMillis = Long.MIN_VALUE;
		long remainingMillis = Long.MIN_VALUE;
		long totalSuspendMillis = 0;
		long millis = Long.MIN_VALUE;
		for (int i = 0; i < tradingSchedule.breakCount(); ++i) {
			SuspensionPeriod s = tradingSchedule.getBreak(i);
			openTimeMillis = holidays.nextSessionTime(time2, tradingSchedule, s.getSuspend());
			closeTimeMillis = holidays.nextSessionTime(time2, tradingSchedule, s.getResume());
			if (openTimeMillis > time2.getMillis()) {
				break;
			}
			if (closeTimeMillis >= time2.getMillis()) {
				millis = time2.getMillis();
				remainingMillis = millis - openTimeMillis;
				totalSuspendMillis += remainingMillis;
			} else {
				remainingMillis = closeTimeMillis - openTimeMillis;
				totalSuspendMillis += remainingMillis;
			}
		}
		long tradedMillis = time - openTime - totalSuspendMillis;
		return daysToExpiryRef - tradedMillis / (15L * minute) / (mins / 15.0);
	}

	private QuoteModel quoteData; // the quote for this option series
	/**
	 * This is the quote's underlying, captured once at construction.
	 */
	private Contract contract;
}
