package CVS.contractview;

/**
 * Option exercise styles
 */
public enum ExerciseStyle {

	/**
	 * In WeekSymbolFilter the European root prefixes all start with "E".
	 */
	EUROPEAN,

	AMERICAN

}
