package CVS.contingency;

/**
 * TimeSelectionType classifies the types of time selector that are applicable within the values of duration and delay time.
 *
 */

public enum TimeSelectionType
{
	/**
	 * Traditional STOP time
	 */
	STOP_TIME("stopTimeSelectionType"),
	/**
	 * Duration cancel time
	 */
	DURATION_TIME("durationTimeSelectionType"),
	/**
	 * Delay cancel time
	 */
	DELAY_TIME("delayTimeSelectionType");

	private String label;

	private TimeSelectionType(String lab) {
		label = lab;
	}

    @Override
	public String toString() {
		// Returns the label, so fromLabel(c.toString()) gives back c for every constant.
		return label;
	}

	/**
	 * Converts from a string to enumeration value
	 * @param lab        the text to be converted
	 * @return an enumeration instance, STOP_TIME for unrecognized text, or null for null text
	 */
	public static TimeSelectionType fromLabel(String lab) {
		TimeSelectionType tst = null;

		// Only null text yields null. Any other unrecognized text falls through to STOP_TIME.
		if (lab == null) {
			return tst;
		} else if (lab.equals(STOP_TIME.label)) {
			tst = STOP_TIME;
		} else if (lab.equals(DURATION_TIME.label)) {
			tst = DURATION_TIME;
		} else if (lab.equals(DELAY_TIME.label)) {
			tst = DELAY_TIME;
		} else {
			tst = STOP_TIME;
		}
		return tst;
	}
}
