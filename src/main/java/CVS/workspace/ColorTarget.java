package CVS.workspace;

/**
 * Declaration order fixes ordinal() and compareTo: FORE sorts before BACK.
 */
public enum ColorTarget {
	/**
	 * Foremost layer of frames
	 * 
	 */
	FORE,
	/**
	 * Layer of background frames
	 * 
	 */
	BACK;
}
