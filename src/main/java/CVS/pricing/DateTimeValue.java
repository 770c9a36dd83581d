package CVS.pricing;

import CVS.util.DateTime;

/**
 * A date, time or date-time value. Two values compare by the part their kind names; text that
 * does not parse has no date-time and sorts after every parsed value.
 */
public class DateTimeValue {
	private final DateTime dateTime;
	private final String text;
	private final DateKind kind;

	/**
	 * A date-time value.
	 * @param dateTime
	 */
	public DateTimeValue(DateTime dateTime) {
		this(dateTime, DateKind.DATE_TIME);
	}

	public DateTimeValue(DateTime dateTime, DateKind kind) {
		this.dateTime = dateTime;
		this.text = dateTime != null ? dateTime.toString() : "";
		this.kind = kind;
	}

	/**
	 * A date-time value parsed from text.
	 * @param text
	 */
	public DateTimeValue(String text) {
		this(text, DateKind.DATE_TIME);
	}

	/**
	 * Parses the text as DateTime(String) reads it, or digits alone as epoch milliseconds (the order
	 * log's timestamps); text that fails to parse keeps no date-time.
	 * @param text
	 * @param kind
	 */
	public DateTimeValue(String text, DateKind kind) {
		DateTime parsed = null;
		try {
			parsed = text.matches("\\d+") ? new DateTime(Long.parseLong(text)) : new DateTime(text);
		} catch (Exception e) {
			parsed = null;
		}
		this.dateTime = parsed;
		this.text = text;
		this.kind = kind;
	}

	public DateKind getKind() {
		return kind;
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	/**
	 * Compares by this value's kind: the date fields, the time-of-day fields, or the instant.
	 * @param value
	 * @return negative, zero or positive as this value is before, equal to or after the other
	 */
	public int compare(DateTimeValue value) {
		return compare(value != null ? value.dateTime : null);
	}

	public int compare(DateTime other) {
		if (dateTime == null)
			return other == null ? 0 : 1;
		if (other == null)
			return -1;

		switch (kind) {
			case DATE:
				return compareFields(new int[] { dateTime.getYear(), dateTime.getMonth(), dateTime.getDay() },
						new int[] { other.getYear(), other.getMonth(), other.getDay() });
			case TIME:
				return compareFields(new int[] { dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond() },
						new int[] { other.getHour(), other.getMinute(), other.getSecond() });
			default:
				return Long.compare(dateTime.getMillis(), other.getMillis());
		}
	}

	private static int compareFields(int[] a, int[] b) {
		for (int n = 0; n < a.length; n++) {
			if (a[n] != b[n])
				return a[n] < b[n] ? -1 : 1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DateTimeValue))
			return false;
		DateTimeValue other = (DateTimeValue) obj;
		if (dateTime == null || other.dateTime == null)
			return dateTime == other.dateTime && text.equals(other.text);
		return kind == other.kind && compare(other) == 0;
	}

	@Override
	public int hashCode() {
		if (dateTime == null)
			return text.hashCode();
		switch (kind) {
			case DATE:
				return (dateTime.getYear() * 31 + dateTime.getMonth()) * 31 + dateTime.getDay();
			case TIME:
				return (dateTime.getHour() * 31 + dateTime.getMinute()) * 31 + dateTime.getSecond();
			default:
				return Long.hashCode(dateTime.getMillis());
		}
	}

	/**
	 * The date as mm/dd/yyyy, the time, or both, by kind; the original text when it did not parse.
	 */
	@Override
	public String toString() {
		if (dateTime == null)
			return text;
		switch (kind) {
			case DATE:
				return dateTime.getDateString();
			case TIME:
				return dateTime.getTimeString();
			default:
				return dateTime.toString();
		}
	}
}
