package CVS.indicator.formula;

/**
 * toString gives the label, which differs from the constant name from DAY on: DAY prints as DAILY.
 */
public enum Timeframe {
	TICK("TICK"), // a tick
	TICKS("TICKS"),
	MINUTE("MINUTE"), // a minute
	MINUTES("MINUTES"),
	HOUR("HOUR"),
	HOURS("HOURS"),
	DAY("DAILY"), // a day
	WEEK("WEEKLY"), // a week
	MONTH("MONTHLY"), // a month
	QUARTER("QUARTERLY"), // a quarter
	YEAR("YEARLY");// a year

	private final String label;

	Timeframe(String s) {
		label = s;
	}

	public String toString() {
		return label;
	}

	/**
	 * Compares against the label ignoring case; null gives false.
	 */
	public boolean matches(String s) {
		return ((s == null) ? false : s.equalsIgnoreCase(label));
	}
}
