package CVS.charts.primitives;

public interface ErrorReporter {

	/**
	 * reports the error, as means to promote to the upper levels, when needed.
	 * @param level of the error
	 * @param note error text
	 */
	
	void report(byte level, String note);
	
}
