/*
 * Holds a timestamp on the exchange basis and derives from it a converted time and display text on
 * the exchange or local basis. The converted time and both texts are cached, and setTimestamp
 * clears all three whenever the value changes. Text is built with the underlying contract's time
 * zone name, using either a Japanese full time format cut to its time part or a hand-built h:mm:ss
 * AM/PM form.
 */
package CVS.quotes;

import CVS.ProductConfig;
import CVS.Language;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.util.CalendarClock;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public class TimeValue {
	private long timestamp;
	private String exchangeText;
	private long convertedTime;
	private String localText;
	final QuoteModel store;

	public TimeValue(QuoteModel store) {
		Objects.requireNonNull(store);
		this.store = store;
		reset();
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getTimeIn(TimeBasis basis) {
		if (basis == TimeBasis.EXCHANGE) {
			return timestamp;
		}
		// convertedTime is cached without its basis. Once filled, it is returned for every
		// non-exchange basis until the timestamp changes.
		if (store.isPositive(convertedTime)) {
			return convertedTime;
		}
		if (store.isPositive(timestamp)) {
			convertedTime = TimeOffsets.applyBasisOffset(timestamp, basis, store.getUnderlying());
			if (store.isPositive(convertedTime)) {
				return convertedTime;
			}
		}
		// Falls back to the store's zero value when the timestamp or its conversion is not
		// positive.
		return store.zeroLong();
	}

	public void setTimestamp(long timestamp) {
		if (this.timestamp != timestamp) {
			this.timestamp = timestamp;
			exchangeText = null;
			// Zero marks the conversion as not yet done, since only positive cached values are
			// reused.
			convertedTime = 0;
			localText = null;
		}
	}

	public void reset() {
		setTimestamp(store.zeroLong());
	}

	public String getText() {
		return getTextFor(TimeBasis.EXCHANGE);
	}

	public String getTextFor(TimeBasis basis) {
		if (basis == TimeBasis.EXCHANGE) {
			if (exchangeText == null) {
				if (store.isPositive(timestamp)) {
					exchangeText = formatTime(TimeBasis.EXCHANGE);
				} else {
					exchangeText = "";
				}
			}
			return exchangeText;
		} else if (basis == TimeBasis.LOCAL) {
			if (localText == null) {
				if (store.isPositive(timestamp)) {
					localText = formatTime(TimeBasis.LOCAL);
				} else {
					localText = "";
				}
			}
			return localText;
		}
		// Bases other than exchange and local get empty text, and nothing is cached for them.
		return "";
	}

	private String formatTime(TimeBasis basis) {
		long time = timestamp;
		Contract product = store.getUnderlying();
		TimeZone exchangeZ = null;
		String zoneText = null;
		exchangeZ = product.getTimeZone();
		if (basis == TimeBasis.LOCAL) {
			// Local text is built from the converted time rather than the raw timestamp.
			time = getTimeIn(TimeBasis.LOCAL);
			zoneText = TimeOffsets.defaultZoneName();
		} else {
			zoneText = TimeOffsets.zoneName(exchangeZ);
		}
		if (ProductConfig.getLanguage() == Language.LANGUAGE_JP) {
			DateFormat format = DateFormat.getTimeInstance(DateFormat.FULL, ProductConfig.getLanguage().getLocale());
			String result = format.format(new Date(time));
			// The full-format output is cut at its first space, which keeps only the leading time
			// part.
			int index = result.indexOf(" ");
			if (index >= 0) {
				result = result.substring(0, index);
			}
			if (zoneText == null) {
				return result;
			}
			return result + " " + zoneText;
		}
		CalendarClock cal = CalendarClock.getServerCalendar();
		StringBuffer sb = new StringBuffer();
		cal.setTimeInMillis(time);
		int hour = cal.getField(Calendar.HOUR);
		// Calendar.HOUR runs from 0 to 11, so 0 is shown as 12; for example, 00:05:09 becomes
		// 12:05:09 AM.
		if (hour == 0) {
			hour = 12;
		}
		int min = cal.getField(Calendar.MINUTE);
		int sec = cal.getField(Calendar.SECOND);
		int zoneAmPm = cal.getField(Calendar.AM_PM);
		sb.append(hour);
		sb.append(':');
		// Minutes and seconds are padded to two digits, so 7 becomes 07.
		if (min < 10) {
			sb.append('0');
		}
		sb.append(min);
		sb.append(':');
		if (sec < 10) {
			sb.append('0');
		}
		sb.append(sec);
		sb.append(' ');
		if (zoneAmPm == Calendar.AM) {
			sb.append("AM");
		} else {
			sb.append("PM");
		}
		CalendarClock.setServerCalendar(cal);
		if (zoneText != null) {
			sb.append(' ');
			sb.append(zoneText);
		}
		return sb.toString();
	}
}
