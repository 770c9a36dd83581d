package CVS.pricing;

/**
 * Which part of a date-time value is meant: the date, the time of day, or both.
 */
public enum DateKind {
	/**
	 * The calendar date only.
	 */
	DATE,
	/**
	 * The time of day only.
	 */
	TIME,
	/**
	 * Date and time of day.
	 */
	DATE_TIME
}
